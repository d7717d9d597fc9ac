/*
 * Collects UI constants in one interface. Its fields are implicitly public, static and final, so
 * any class can read them by name or inherit them by implementing the interface. They fall into
 * groups: input length limits and contact counts, a list of built-in avatar URLs, small integer
 * codes for the modify, bind, display, relation, timing-switch and family-group types, Intent
 * extra keys and values, Activity request codes, and the JSON field names for speech-understanding
 * results. The int codes are distinct only within their own group, so which group a value belongs
 * to comes from where it is read, not from the number itself.
 */
package com.obsalin.watch2.Iflytek.Framework.AppConst;

/**
 * 界面显示相关常量类
 */

public interface AppConstUI {
    public static final String IM_APP_ID = "YOUR_IM_APP_ID";
    public static final String IM_TOKEN = "YOUR_IM_TOKEN";

    /**
     * 输入限制的上下界
     */
    public final static int INPUT_LIMIT_PHONE_LOWER_BOUND = 2;      //手机号的最低位数
    /**
     * With the lower bound above, phone input spans 2 to 11 digits. Changing either end alone
     * moves only that side of the range.
     */
    public final static int INPUT_LIMIT_PHONE_UPPER_BOUND = 11;      //手机号的最高位数
    /**
     * Passwords span 6 to 16 characters, so a 5-character entry is below the range and a
     * 17-character entry is above it.
     */
    public final static int INPUT_LIMIT_PASSWORD_LOWER_BOUND = 6;   //密码的最低位数
    public final static int INPUT_LIMIT_PASSWORD_UPPER_BOUND = 16;   //密码的最高位数
    public final static int INPUT_LIMIT_USER_NICKNAME_UPPER_BOUND = 12;  //用户昵称的最高位数
    public final static int INPUT_LIMIT_WATCH_NICKNAME_UPPER_BOUND = 6; //手表昵称的最高位数
    public final static int INPUT_LIMIT_GROUP_NICKNAME_UPPER_BOUND = 12; //家人群的最高位数
    /**
     * These are digit counts, not measurements: 2 digits caps a typed weight at 99, and the 3
     * digits on the next line cap a height at 999.
     */
    public final static int INPUT_LIMIT_WATCH_WEIGHT_UPPER_BOUND = 2;   //手表体重的最高位数
    public final static int INPUT_LIMIT_WATCH_HEIGHT_UPPER_BOUND = 3;   //手表身高的最高位数
    public final static int INPUT_LIMIT_RELATION_UPPER_BOUND = 6;       //手表与绑定者关系的最高位数
    public final static int INPUT_LIMIT_SCHEDULE_CONTENT_UPPER_BOUND = 20;   //课程表课程名称的最高位数
    public final static int INPUT_LIMIT_CLASS_TIME_TITLE_UPPER_BOUND = 12;   //上课时间标题的最高字符数
    public final static int INPUT_LIMIT_CONTACTS_NICKNAME_UPPER_BOUND = 6; //联系人备注名称的最高字数
    /**
     * The three per-kind caps add up exactly to the overall cap below (5 + 5 + 20 = 30). Filling
     * every kind to its limit therefore reaches the total, and changing one cap without the total
     * changes that relation.
     */
    public final static int INPUT_LIMIT_CONTACTS_MONITOR_UPPER_BOUND = 5; //最大监听号码数量
    public final static int INPUT_LIMIT_CONTACTS_EMERGENCY_UPPER_BOUND = 5; //最大紧急号码数量
    public final static int INPUT_LIMIT_CONTACTS_NORMAL_UPPER_BOUND = 20; //最大普通号码数量
    public final static int INPUT_LIMIT_CONTACTS_TOTAL_UPPER_BOUND = 30; //最大号码数量
    public final static int INPUT_LIMIT_FENCE_NAME_UPPER_BOUND = 20;//围栏名称长度
    /**
     * Unlike its neighbours this has no UPPER_BOUND suffix: it is the digit count of a bind code,
     * 15.
     */
    public final static int INPUT_LIMIT_WATCH_BIND_CODE  = 15;//绑定码的位数
    /**
     * The SMS code length is 4, the only limit here that is shorter than the phone bound it goes
     * with.
     */
    public final static int INPUT_LIMIT_SMS_CODE_UPPER_BOUND = 4;//短信验证码长度

    public final static String XPUSH_NOTIFICATION_TAG = "XPush_BabyWatch_Notification";

    //系统内置的头像
    public final static String[] SYSTEM_HEADIMAGE_URL = new String[]{
        "http://cdn.example/pic/watchface01.png",
        "http://cdn.example/pic/watchface02.png",
        "http://cdn.example/pic/watchface03.png",
        "http://cdn.example/pic/watchface04.png",
        "http://cdn.example/pic/watchface05.png",
        "http://cdn.example/pic/watchface06.png",
        "http://cdn.example/pic/watchface07.png",
        "http://cdn.example/pic/watchface08.png",
        "http://cdn.example/pic/watchface09.png",
        "http://cdn.example/pic/watchface10.png",
        "http://cdn.example/pic/watchface11.png",
        "http://cdn.example/pic/watchface12.png",
        "http://cdn.example/pic/watchface13.png",
        "http://cdn.example/pic/watchface14.png",
        "http://cdn.example/pic/watchface15.png",
        "http://cdn.example/pic/watchface16.png",
    };

    /**
     * 更改的用户信息类别
     */
    public final static int MODIFY_TYPE_USER = 0;
    /**
     * User and watch are 0 and 1. The same two numbers appear again in BIND_TYPE, RELATION_TYPE
     * and TIMING_SWITCH_TYPE, so a bare 0 or 1 means nothing without knowing its group.
     */
    public final static int MODIFY_TYPE_WATCH = 1;

    /**
     * 绑定儿童时绑定类型
     */
    public final static int BIND_TYPE_MANAGER = 0;
    public final static int BIND_TYPE_NOT_MANAGER = 1;

    /**
     * 展示手表类型
     */
    public final static int WATCH_BIND_TYPE_ALL = -1;     //展示全部
    /**
     * ALL is -1, outside the 0 and 1 used for app and watch, so it cannot collide with either
     * single kind.
     */
    public final static int WATCH_BIND_TYPE_APP = 0;      //展示app的信息
    public final static int WATCH_BIND_TYPE_WATCH = 1;    //展示手表的信息

    /**
     * 通知类型
     */
    public final static int MSG_NOTIFICATION_CATEGORY_BINDREQUEST = 100;  //手表绑定请求通知

    /**
     * Intent 附加数据KEY
     */
    public final static String INTENT_KEY_SELECTABLE_CONTENT_LIST = "INTENT_KEY_SELECTABLE_CONTENT_LIST";//列表中的可选择内容
    /**
     * Each key string repeats its constant name, apart from the two class-time keys noted below.
     * That keeps every key text distinct, so an extra put under one key cannot be read back under
     * another.
     */
    public final static String INTENT_KEY_TITLE_RES_ID = "INTENT_KEY_TITLE_RES_ID";                         //设置界面的配置项标题资源id
    public final static String INTENT_KEY_SELECTED_POSITION = "INTENT_KEY_SELECTED_POSITION";               //选中项的列表位置
    public final static String INTENT_KEY_SELECTED_POSITION_LIST = "INTENT_KEY_SELECTED_POSITION_LIST";
    public final static String INTENT_KEY_EDIT_TEXT = "INTENT_KEY_EDIT_TEXT";                               //修改项
    public final static String INTENT_KEY_EDIT_TEXT_MAX_LENGTH = "INTENT_KEY_EDIT_TEXT_MAX_LENGTH";         //输入最大长度
    public final static String INTENT_KEY_EDIT_TEXT_HINT = "INTENT_KEY_EDIT_TEXT_HINT";                     //输入框提示
    public final static String INTENT_KEY_EDIT_WATCHINFO_TYPE = "INTENT_KEY_EDIT_WATCHINFO_TYPE";           //要编辑的手表信息类型
    public final static String INTENT_KEY_IS_SINGLE_SELECT = "INTENT_KEY_IS_SINGLE_SELECT";                 //是否单选
    public final static String INTENT_KEY_PHONE = "INTENT_KEY_PHONE";                                       //用户手机号
    public final static String INTENT_KEY_SMS_CODE = "INTENT_KEY_SMS_CODE";                                 //短信验证码
    public final static String INTENT_KEY_IS_START_ACTIVITY_FOR_RESULT = "INTENT_KEY_IS_START_ACTIVITY_FOR_RESULT"; //是否要等待Activity返回结果
    public final static String INTENT_KEY_GROUP_ID = "INTENT_KEY_GROUP_ID";                                 //家人群ID
    public final static String INTENT_KEY_HEAD_IMAGE_URL = "INTENT_KEY_HEAD_IMAGE_URL";                         //用户头像URL
    public final static String INTENT_KEY_PASSWORD = "INTENT_KEY_PASSWORD";                                 //密码
    public final static String INTENT_KEY_GROUP_NAME = "INTENT_KEY_GROUP_NAME";                             //家人群名称
    public final static String INTENT_KEY_MODIFY_TYPE = "INTENT_KEY_MODIFY_TYPE";                           //更改的用户信息类别
    public final static String INTENT_KEY_ADMIN_PHONE = "INTENT_KEY_ADMIN_PHONE";                           //管理员号码
    public final static String INTENT_KEY_BIND_TYPE = "INTENT_KEY_BIND_TYPE";                               //绑定类型(是否是管理员)
    public final static String INTENT_KEY_BIND_RELATION = "INTENT_KEY_BIND_RELATION";                       //绑定关系
    public final static String INTENT_KEY_BIND_CODE = "INTENT_KEY_BIND_CODE";                               //绑定码
    public final static String INTENT_KEY_WATCH_ID = "INTENT_KEY_WATCH_ID";                                 //手表ID
    public final static String INTENT_KEY_CLASSTIME_ID = "INTENT_KEY_CLASSTIME_ID";                         //上课ID
    public final static String INTENT_KEY_WATCH_INFO = "INTENT_KEY_WATCH_INFO";                             //手表信息
    public final static String INTENT_KEY_WATCH_PHONE = "INTENT_KEY_WATCH_PHONE";                           //手表号码
    public final static String INTENT_KEY_SCHEDULE_INFO = "INTENT_KEY_SCHEDULE_INFO";                       //课程表信息
    public final static String INTENT_KEY_CLASSTIME_TITLE = "INTENT_KEY_CLASSTIME_TITLE";                   //上课时间标题
    /**
     * The key strings here and on the next line spell the word differently from the constant
     * names. Code that goes through the constants is unaffected, but a literal copied from the
     * constant name would not match the stored extra.
     */
    public final static String INTENT_KEY_CLASSTIME_BEGINTIME = "INTENT_KEY_CALSSTIME_BEGINTIME";           //上课时间
    public final static String INTENT_KEY_CLASSTIME_ENDTIME = "INTENT_KEY_CALSSTIME_ENDTIME";               //下课时间
    public final static String INTENT_KEY_CLASSTIME_REPEAT = "INTENT_KEY_CLASSTIME_REPEAT";                 //重复设置
    public final static String INTENT_KEY_NOTIFICATION_TYPE = "INTENT_KEY_NOTIFICATION_TYPE";               //通知类型
    public final static String INTENT_KEY_MSG_NOTIFICATION_CATEGORY = "INTENT_KEY_MSG_NOTIFICATION_CATEGORY"; //消息通知类别
    public final static String INTENT_KEY_MSG_INFO = "INTENT_KEY_MSG_INFO";                             //消息信息
    public final static String INTENT_KEY_CONTACTS_ID = "INTENT_KEY_CONTACTS_ID";                           //联系人ID
    public final static String INTENT_KEY_TRACK_CHOOSE_DATE = "INTENT_KEY_TRACK_CHOOSE_DATE";              //轨迹选择日期
    public final static String INTENT_KEY_ELECTRONICFENCE_INFO = "INTENT_KEY_ELECTRONICFENCE_INFO";        //电子围栏信息对象
    public final static String INTENT_KEY_ELECTRONICFENCE_ID = "INTENT_KEY_ELECTRONICFENCE_ID";            //电子围栏ID
    public final static String INTENT_KEY_RELATION_TYPE = "INTENT_KEY_RELATION_TYPE";                       //关系类别
    public final static String INTENT_KEY_CONTACT_INDEX = "INTENT_KEY_CONTACT_INDEX";                       //联系人索引
    public final static String INTENT_KEY_STUDY_PROGRESS_INFO = "INTENT_KEY_STUDY_PROGRESS_INFO";         //学习进度信息
    public final static String INTENT_KEY_STUDY_BOOK = "INTENT_KEY_STUDY_BOOK";                           //学习进度教材
    public final static String INTENT_KEY_QUICK_SWITCH_TYPE = "INTENT_KEY_QUICK_SWITCH_TYPE";             //一键开关机类型
    public final static String INTENT_KEY_TIMING_SWITCH_TYPE = "INTENT_KEY_TIMING_SWITCH_TYPE";           //定时开关机类型
    public final static String INTENT_KEY_TIMING_SWITCH_TIME = "INTENT_KEY_TIMING_SWITCH_TIME";           //定时开关机时间

    /**
     * Intent 附加数据值
     */
    public final static String INTENT_VALUE_NOTIFICATION_NOTIFY = "INTENT_VALUE_NOTIFICATION_NOTIFY";  //通知信息
    /**
     * The three notification values are distinct strings equal to their names, so a receiver can
     * tell them apart with a plain string comparison.
     */
    public final static String INTENT_VALUE_NOTIFICATION_MSG = "INTENT_VALUE_NOTIFICATION_MSG";    //消息信息
    public final static String INTENT_VALUE_NOTIFICATION_BIND = "INTENT_VALUE_NOTIFICATION_BIND";  //绑定信息

    /**
     * 绑定儿童的关系类别
     */
    public final static int RELATION_TYPE_BIND = 0;
    /**
     * Bind is 0 and modify is 1, the same numbers as MODIFY_TYPE and BIND_TYPE, so context alone
     * decides which meaning applies.
     */
    public final static int RELATION_TYPE_MODIFY = 1;

    /**
     * Activity 请求码
     */
    public final static int REQUEST_CODE_SELECT = 0;
    /**
     * The request codes run from 0 through 22 with no gaps or repeats. A returned result is
     * matched to its request only by this number, so a new code needs an unused value, such as 23.
     */
    public final static int REQUEST_CODE_EDIT_TEXT = 1;
    public final static int REQUEST_CODE_SCHEDULE_SET = 2;
    public final static int REQUEST_CODE_CONTACTS_SET = 3;
    public final static int REQUEST_CODE_BIND_RELATION = 4;
    public final static int REQUEST_CODE_BIND_CODE = 5;
    public final static int REQUEST_CODE_CLASSTIME_SET = 6;
    public final static int REQUEST_CODE_CLASSTIME_SET_TIME = 7;
    public final static int REQUEST_CODE_CLASSTIME_SET_TITLE = 8;
    public final static int REQUEST_CODE_TIMINGSWITCH_SET_ON_TIME = 9;
    public final static int REQUEST_CODE_TIMINGSWITCH_SET_OFF_TIME = 10;
    public final static int REQUEST_CODE_TRACK_CHOOSE_DATE = 11;
    public final static int REQUEST_CODE_ELECTRONICFENCE_SET_REMIND_WAY = 12;
    public final static int REQUEST_CODE_WATCH_PHONE = 13;
    public final static int REQUEST_CODE_WATCHINFO = 14;
    public final static int REQUEST_CODE_PHOTO = 15;
    public final static int REQUEST_CODE_PICTURE = 16;
    public final static int REQUEST_CODE_CROP_PICTURE = 17;
    public final static int REQUEST_CODE_HEAD_IMAGE = 18;
    public final static int REQUEST_CODE_REGIST = 19;
    public final static int REQUEST_CODE_CHOOSE_WATCH = 20;
    /**
     * This on/off pair (21, 22) is separate from the TIMINGSWITCH pair (9, 10) above. Despite the
     * similar names, a result for one pair is never confused with the other.
     */
    public final static int REQUEST_CODE_TIME_SWITCH_SET_ON_TIME = 21;
    public final static int REQUEST_CODE_TIME_SWITCH_SET_OFF_TIME = 22;

    /**
     * 定时开关机类型
     */
    public final static int TIMING_SWITCH_TYPE_ON = 0;
    /**
     * On is 0 and off is 1, the same numbers used by several other groups here.
     */
    public final static int TIMING_SWITCH_TYPE_OFF = 1;

    /**
     * 家人群操作类型
     */
    public final static int GROUP_OP_TYPE_ADD_MEMBER = 1;
    public final static int GROUP_OP_TYPE_DEL_MEMBER = 2;
    public final static int GROUP_OP_TYPE_EDIT_INFO = 3;
    /**
     * NEW is 0 even though it is declared after 1 to 3, and DISSOLVE is -1. The group therefore
     * spans -1 to 3, and each value must stay unique because a single int selects the operation.
     */
    public final static int GROUP_OP_TYPE_NEW = 0;  //新建家人群
    public final static int GROUP_OP_TYPE_DISSOLVE = -1;

    /**
     * 语义理解相关字段
     */
    public final static String SPEECH_UNDERSTANDER_KEY_SEMANTIC = "semantic"; //语义
    /**
     * Field names read from a speech-understanding JSON result. JSON keys compare
     * case-sensitively, so these lowercase strings must match the result text exactly.
     */
    public final static String SPEECH_UNDERSTANDER_KEY_SLOTS = "slots";   //语义解析槽
    public final static String SPEECH_UNDERSTANDER_KEY_SERVICE = "service";   //服务名
    public final static String SPEECH_UNDERSTANDER_KEY_TEXT = "text";        //文本
    public final static String SPEECH_UNDERSTANDER_KEY_NAME = "name";        //名称
    public final static String SPEECH_UNDERSTANDER_KEY_VALUE = "value";       //值
    public final static String SPEECH_UNDERSTANDER_KEY_RAWTEXT = "rawtext";    //原始文本
    public final static String SPEECH_UNDERSTANDER_KEY_DATE = "date";        //日期
    public final static String SPEECH_UNDERSTANDER_KEY_TIME = "time";        //时间
    /**
     * datetime is a separate key from date and time above, not a value built by joining those two.
     */
    public final static String SPEECH_UNDERSTANDER_KEY_DATETIME = "datetime";    //日期+时间
    public final static String SPEECH_UNDERSTANDER_KEY_CONTENT = "content";     //内容
    public final static String SPEECH_UNDERSTANDER_KEY_SCH_CONTENT = "sch_content"; //课程表内容
    /**
     * Unlike the keys above, this is a field value rather than a field name: it names the schedule
     * service type.
     */
    public final static String SPEECH_UNDERSTANDER_VALUE_SCHEDULE = "schedule";     //课程表服务类型
}
