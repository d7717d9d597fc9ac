/*
 * Holds the client's shared constants: server endpoint URLs, the string keys used for request
 * parameters and response fields, and small code values sent in those fields. There is no logic
 * here. Other classes build a request by pairing a URL constant with parameters named by the KEY_
 * constants, then read the reply using the same keys. Most user endpoints are built by joining
 * SERVER_ADDRESS with a path. Many other URLs are written out in full, so changing one host does
 * not move them.
 */
package com.obsalin.watch2.Iflytek.Framework.AppConst;

/**
 * Fields declared in an interface are implicitly public static final, and any class that
 * implements it can use them without qualification. Every initializer here is a compile-time
 * constant expression, including the ones concatenated from SERVER_ADDRESS. Java copies such
 * values into the classes that read them, so after changing a value, those classes must be
 * recompiled too.
 */
public interface AppConstServer {
    /**
     *  user models
     */
    // 服务器地址
    String SERVER_ADDRESS = "https://api.example";
    // 意见反馈地址
    String POST_USER_UPFEEDBACK = SERVER_ADDRESS + "/user/upfeedback";
    // 获取短信验证码地址
    String GET_USER_GETMSMSCODE = SERVER_ADDRESS + "/user/getmsmcode";
    // 使用短信验证码登录地址
    String POST_USER_MSMCODE_LOGIN = SERVER_ADDRESS + "/user/smslogin";
    // 使用密码登录地址
    String POST_USER_LOGIN = SERVER_ADDRESS + "/user/login";
    // 注册地址
    String POST_USER_REGIST = SERVER_ADDRESS + "/user/regist";
    // 重设密码地址
    String POST_USER_RESETPWD = SERVER_ADDRESS + "/user/resetpwd";
    // 修改密码地址
    String POST_USER_MODIFYPWD = SERVER_ADDRESS + "/user/modifypwd";
    // 通过短信修改密码地址
    String POST_MODIFY_PWD_BY_PHONE = SERVER_ADDRESS + "/user/modifyphonepwd";
    // 同步个人信息地址
    String POST_UESR_EDITINFO = SERVER_ADDRESS + "/user/editinfo";
    // 注销登录地址
    String POST_USER_LOGOUT = SERVER_ADDRESS + "/user/logout";
    // 更新推送设备id地址
    String POST_USER_UPDATEDID = SERVER_ADDRESS + "/user/updatedid";
    // 获取手表通知列表
    String GET_USER_GETNOTIFICATION =  SERVER_ADDRESS + "/user/getnotification";
    // 获取用户信息
    String GET_USER_USERMSG = SERVER_ADDRESS + "/user/" + "usermsg";
    // 更新手机号
    String POST_UPDATE_PHONE = SERVER_ADDRESS + "/user/updatephone";
    // 获取全部消息
    String POST_USER_GETALLMSG = SERVER_ADDRESS + "/user/getallmsgs";
    // 上传图片
    String POST_USER_UPLOADIMG = SERVER_ADDRESS + "/user/uploadimg";

    /**
     * Every KEY_ value is a literal field or parameter name that must match the server's spelling
     * exactly. Renaming a constant is safe, but changing its string value changes what goes over
     * the wire and what gets looked up in replies.
     */
    String KEY_NEWPWD = "newpwd";
    String KEY_OLDPWD = "oldpwd";
    String KEY_RELATION = "relation";
    String KEY_FENCEID = "fenceid";
    String KEY_FENCE = "fence";
    String KEY_RANGE = "range";
    String KEY_BIND = "bind";
    String KEY_CTPHONE  = "ctphone";
    String KEY_CTTYPE  = "cttype";
    String KEY_WATCHID = "watchid";
    String KEY_CLASSTIME = "classtime";
    String KEY_SWITCHES = "switches";
    String KEY_WEEK  = "week";
    String KEY_CONTACTID = "contactid";
    String KEY_DISALLOWSHUTDOWN = "disallowshutdown";
    String KEY_ONTIME  = "ontime";
    String KEY_ONENABLE  = "onenable";
    String KEY_OFFTIME  = "offtime";
    String KEY_OFFENABLE  = "offenable";
    String KEY_TIMINGSWITCH  = "timingswitch";
    String KEY_ELECTRICITY  = "electricity";
    String KEY_FUNPLAY  = "funplay";
    String KEY_NAME  = "name";
    String KEY_WATCHNAME  = "watchname";
    String KEY_ALERT  = "alert";
    /**
     * The value is camelCase "alertTitle", unlike the lowercase "alert" above; keys are matched
     * case-sensitively, so the two are unrelated names.
     */
    String KEY_ALERT_TITLE  = "alertTitle";
    String KEY_TYPE  = "type";
    String KEY_BIRTH  = "birth";
    String KEY_WEIGHT = "weight";
    String KEY_HEIGHT = "height";
    String KEY_DURATION = "duration";
    String KEY_REPEAT = "repeat";
    String KEY_SCENE = "scene";
    /**
     * "lat"/"lon" here and "latitude"/"longitude" below are four distinct keys; use whichever pair
     * the specific request or response carries, since they cannot stand in for each other.
     */
    String KEY_LAT = "lat";
    String KEY_LON = "lon";
    String KEY_LATITUDE = "latitude";
    String KEY_LONGITUDE = "longitude";
    String KEY_TIMEOUT = "timeout";
    String KEY_NETWORK_TIMEOUT = "network_timeout";
    String KEY_SPEECH = "speech";
    String KEY_AMBEGIN = "ambegin";
    String KEY_AMEND = "amend";
    String KEY_PMBEGIN = "pmbegin";
    String KEY_PMEND = "pmend";
    String KEY_FACTORY = "factory";
    String KEY_PRODUCT = "product";
    String KEY_VERSION = "version";
    String KEY_FIRMWARE_VERSION = "fwversion";
    String KEY_WATCHPHONE = "watchphone";
    String KEY_NICKNAME  = "nickname";
    String KEY_ENABLE  = "enable";
    String KEY_DISTANCE = "distance";
    String KEY_DATETIME = "datetime";
    /**
     * Compare KEY_userName further down, whose value is "userName"; the two differ only in letter
     * case and are therefore different keys.
     */
    String KEY_USERNAME = "username";
    String KEY_PASSWORD = "password";
    String KEY_PACKAGE      = "package";
    String KEY_APP_NAME     = "app_name";
    String KEY_APP_INFO     = "appinfo";
    String KEY_BOOK         = "book";
    String KEY_CLIENT_PLAT = "client_plat";
    String KEY_APP_VERSION = "app_version";
    String KEY_TASKS = "tasks";
    String KEY_SCHEDULES = "schedules";
    String KEY_SCHEDULEID = "scheduleid";
    String KEY_TRIGGERTIME = "triggertime";
    String KEY_ALERTMODE = "alertmode";
    String KEY_VOLUME = "volume";
    String KEY_NUMBER = "number";
    String KEY_MEMBERIDS = "memberids";
    String KEY_SETWIFI = "setwifi";
    String KEY_WIFIMAC = "wifimac";
    String KEY_WIFISSID = "wifissid";
    String KEY_WIFIRSSI = "wifirssi";
    String KEY_WIFIS = "wifis";
    String KEY_WIFIINFOLIST = "wifiInfoList";
    String KEY_SSID = "ssid";
    String KEY_RSSI = "rssi";
    String KEY_MCC = "mcc";
    String KEY_MNC = "mnc";
    String KEY_LAC = "lac";
    String KEY_NETTYPE = "nettype";
    String KEY_OP_TYPE = "optype";
    String KEY_GROUP_ID = "groupid";
    String KEY_GROUPS = "groups";
    String KEY_CONTENT = "content";
    String KEY_SHORT = "short";
    String KEY_MSGS = "msgs";
    /**
     * The constant name keeps the mixed case of its value, "userName", to set it apart from
     * KEY_USERNAME ("username").
     */
    String KEY_userName = "userName";
    String KEY_USERID = "userid";
    String KEY_USERINFO = "userinfo";
    String KEY_MSGTYPE = "msgtype";
    String KEY_MEMBERID = "memberid";
    String KEY_MSG = "msg";
    String KEY_NOTIFY = "notify";
    /**
     * The KEY_IS_SHOW_ group names per-feature flags, for example "is_show_fence" for
     * KEY_IS_SHOW_FENCE. The constant names do not always mirror the values, so search by the
     * string value when matching server data.
     */
    String KEY_IS_SHOW_NO_DISTURB = "is_show_no_disturb";
    String KEY_IS_SHOW_WATCH_VOLUME = "is_show_watch_volume";
    String KEY_IS_SHOW_WATCH_WEIGHT = "is_show_watch_weight";
    String KEY_IS_SHOW_WATCH_HEIGHT = "is_show_watch_height";
    String KEY_IS_SHOW_WATCH_ALERT_MODE = "is_show_watch_alert_mode";
    String KEY_IS_SHOW_TIMING_SWITCH = "is_show_timing_switch";
    String KEY_IS_SHOW_POWER_SAVE_MODE = "is_show_power_saver";
    String KEY_IS_HAVE_UNHANDLED_BIND_REQUEST = "is_have_unhandled_bind_request";
    String KEY_IS_SHOW_TRACK = "is_show_track";
    String KEY_IS_SHOW_RESERVE_POWER = "is_show_reserve_power";
    String KEY_IS_SHOW_DATA_LIMIT = "is_show_data_limit";
    String KEY_MOBILE_DATA_TRAFFIC_LIMIT = "mobile_data_traffic_limit";
    String KEY_IS_SHOW_CLASSTIME = "is_show_classtime";
    String KEY_IS_SHOW_VOLTE = "is_show_volte";
    String KEY_IS_SHOW_WIFI_SWITCH = "is_show_wifi_switch";
    String KEY_IS_SHOW_SCHEDULE_REPEAT = "is_show_schedule_repeat";
    /**
     * The name says ACCURATE_STEP but the value is "is_show_exact_step"; likewise
     * KEY_IS_SHOW_SPORT below holds "is_show_exercise" and KEY_IS_SHOW_POWER_SAVE_MODE holds
     * "is_show_power_saver".
     */
    String KEY_IS_SHOW_ACCURATE_STEP = "is_show_exact_step";
    String KEY_IS_SHOW_SPORT = "is_show_exercise";
    String KEY_IS_SHOW_WIFI_SETTING = "is_show_wifi_setting";
    String KEY_IS_SHOW_FENCE = "is_show_fence";
    String KEY_CHAT_ID = "chat_id";
    String KEY_CHAT_LIST = "chatlist";
    String KEY_CHAT = "chat";
    String KEY_CHATMSGLIST = "chatmsglist";
    String KEY_CHAT_MSG_ARG = "chatmsgarg";
    String KEY_CHAT_TIME = "chat_time";
    /**
     * "smscode", "msmcode" and "vercode" are three separate keys; an endpoint accepts only the one
     * it expects, so they cannot be swapped.
     */
    String KEY_SMSCODE = "smscode";
    String KEY_MSMCODE = "msmcode";
    String KEY_VERCODE = "vercode";
    String KEY_MEMBERS = "members";
    String KEY_IMGDATA = "imgdata";    // 上传文件的key
    String KEY_IMAGE = "Image";
    String KEY_SHORT_NUM = "short_num";
    String KEY_BIRTHYEAR    = "birthYear";
    // Request ID
    String KEY_REQUEST_ID       = "requestid";
    // Request IDs
    String KEY_REQUEST_IDS      = "requestids";
    String KEY_BINDREQUEST_LIST = "bindrecordlist";
    String KEY_BINDSTATE        = "bindstate";
    String KEY_BINDCODE         = "bindcode";
    String KEY_BINDREQUEST_COUNT = "bindrequest_count";
    String KEY_BINDREQUEST_START = "bindrequest_start";
    String KEY_WATCHBIND_LIST = "watchbindlist";
    String KEY_ADMINID = "adminid";
    String KEY_ADMIN_PHONE = "adminphone";
    String KEY_ISADMIN = "isadmin";
    String KEY_ISONLINE = "isonline";
    String KEY_HEADIMAGEURL = "headimageurl";
    String KEY_RESULT = "result";
    String KEY_SPEECH_INFO = "speechinfo";
    String KEY_SPORT = "sport";
    String KEY_SPORT_INFO = "sportinfo";
    String KEY_WATCH = "watch";
    String KEY_WATCHINFO = "watchinfo";
    String KEY_BOOKS = "books";
    String KEY_PRODUCT_TYPE = "product_type";
    String KEY_REFRESH_CURRENT_STATE_TIMER_PERIOD= "refresh_current_state_timer_period";
    String KEY_MAX_CONTACTS = "max_contacts";
    String KEY_WATCH_CURRENTSTATE = "watch_currentstate";

    // 用户注册接口 - 请求参数
    String KEY_PWD = "pwd";
    /**
     * The IM token key pairs with IM_GET_TOKEN and GET_WECHAT_GETIMTOKEN below, which are the two
     * token endpoints declared in this interface.
     */
    String KEY_IM_TOKEN = "imtoken";
    /**
     * The value is camelCase "rejectWeakPwd", unlike the lowercase keys around it.
     */
    String KEY_REJECT_WEAK_PWD = "rejectWeakPwd";

    String KEY_CELLID = "cellid";

    // 修改个人资料接口
    String KEY_SEX = "sex";

    // 获取个人消息接口
    String KEY_UNREADNUM = "unreadnum";
    String KEY_TITLE = "title";
    String KEY_BODY  = "body";
    String KEY_NUM   = "num";

    // Token
    String KEY_TOKEN = "token";
    String KEY_DID = "did";

    // 获取手表列表接口
    String KEY_WATCHS = "watchs";

    String KEY_LOCATION     = "location";
    String KEY_BEGINTIME    = "beginTime";
    String KEY_ENDTIME      = "endTime";
    String KEY_UNGETCOUNT   = "ungetcount";
    String KEY_COUNT        = "count";
    String KEY_LIST         = "list";
    String KEY_DATA         = "data";
    String KEY_VALUE        = "value";
    String KEY_STATUS       = "status";

    String KEY_GPSQUALITY   = "gpsQuality";
    String KEY_GPSTIME      = "gpstime";
    String KEY_CALCTIME     = "calctime";
    String KEY_CALCULATE    = "calculate";
    String KEY_WALKNUM      = "walknum";
    String KEY_CALORIES     = "calories";
    String KEY_ACCURACY     = "accuracy";
    String KEY_LOCATIONS = "locations";

    String KEY_SENDTIME = "sendtime";

    //聊日列表
    String KEY_DEVICE_CHAT_LIST = "chat_list";

    String KEY_MSGID = "msgid";
    String KEY_SENDER_HEADIMAGE_URL = "senderheadimageurl";
    String KEY_SENDER_ID= "senderid";
    String KEY_SENDERTYPE = "sendertype";

    String KEY_SENDER = "sender";
    String KEY_READFLAG = "readFlag";

    String KEY_TIME = "time";

    String KEY_MSGLIST = "msglist";

    // 语音消息
    String KEY_AUDIOMSGID = "audiomsgId";
    String KEY_AUDIOSENDER = "audiosender";
    String KEY_AUDIOSENDTIME = "audiosendtime";

    /**
     * Written as a full literal with its own host, port and plain HTTP scheme, not derived from
     * SERVER_ADDRESS, so changing SERVER_ADDRESS leaves this URL untouched.
     */
    String  IM_GET_TOKEN = "http://203.0.113.10:1208/v1/rest/getToken.do";


    // 校验版本接口 - 请求参数
    String KEY_MD5 = "md5";
    // 校验版本接口 - 返回数据
    String KEY_RAW_URL = "raw_url";
    /**
     * Together with KEY_RAW_URL and KEY_PUBLISH, names the fields read from the version check
     * reply, the request for which carries KEY_MD5.
     */
    String KEY_RAW_TEXT = "raw_text";
    String KEY_PUBLISH = "publish";

    /**
     * Built from SERVER_ADDRESS like the user endpoints at the top, so it follows any change to
     * that host.
     */
    String GET_USER_GETICON = SERVER_ADDRESS + "/user/geticon";

    String POST_USER_SETICON = SERVER_ADDRESS + "/user/seticon";

    /**
     * The SMS code types are strings, not ints, so compare them with equals. A login code request,
     * for example, carries "4"; "1" through "5" are the five values defined here.
     */
    String GET_MSM_CODE_TYPE_REGIST = "1";        // 注册
    String GET_MSM_CODE_TYPE_UPDATEPASSWORD = "2";    // 修改密码
    String GET_MSM_CODE_TYPE_RESETPASSWORD = "3";     // 找回密码
    String GET_MSM_CODE_TYPE_LOGIN = "4";             // 登录
    String GET_MSM_CODE_TYPE_MODIFY_PHONE = "5";      // 更换手机

    /**
     * Task type and repeat values share the string "1": WATCH_TASK_TYPE_CLASSTIME and
     * WATCH_TASK_REPEAT are equal strings. A "1" therefore means class time or repeat only
     * according to which field holds it, so checks must read the right key first.
     */
    String WATCH_TASK_TYPE_CLASSTIME = "1";
    String WATCH_TASK_TYPE_SCHEDULE = "0";
    String WATCH_TASK_REPEAT = "1";
    String WATCH_TASK_NOT_REPEAT = "2";
    String KEY_FACTORY_TYPE = "factory_type";
    String KEY_TASK_DATETIME    = "taskdatetime";
    String KEY_OPERATE_TYPE = "operatetype";
    String KEY_PHONE    = "phone";
    String KEY_TASK_ID  = "taskid";
    String KEY_CREATE_TIME  = "create_time";
    String KEY_MEMBERCOUNT = "membercount";
    String KEY_CTIME    = "ctime";
    String KEY_CREATOR  = "creator";
    String KEY_GROUP_NAME = "groupname";

    // 通知标记
    String KEY_NOTIFICATION_COUNT = "notification_count";
    String KEY_NOTIFICATION_LIST = "notificationlist";
    String KEY_NOTIFICATION_START = "notification_start";

    /**
     * The help and clause pages live on their own host and are full literals, unaffected by
     * SERVER_ADDRESS.
     */
    String HTML_HELP_PUBLIC = "http://help.example/watch/cfg/public/faq.html";
    String HTML_HELP_IFLYTEK = "http://help.example/watch/ObsalinWatch/faq.html";
    String HTML_CLAUSE = "http://help.example/watch/ObsalinWatch/clause.html";

    String KEY_MAC = "mac";
    String KEY_CMD = "cmd";

    // 获取本地数据下载路径回调
    String KEY_DOWNLOAD_FILE_PATH = "download_file_path";
    String KEY_JSON_STRING = "json_string";

    String KEY_ID       = "id";
    String KEY_TEXT     = "text";
    String KEY_AUDIOTIME     = "audiotime";
    String KEY_AUDIOPATH     = "audiopath";
    String KEY_URL       = "url";

    String KEY_WORD_COUNT = "wordCount";

    String KEY_STUDY_TIME = "studytime";

    String KEY_COMPLETE = "complete";
    String KEY_STUDY_WORD = "studyword";

    String KEY_RECITE_COUNT = "reciteCount";
    String KEY_ANSWER_COUNT = "answerCount";
    String KEY_ANSWER_TEXT = "answer_text";

    String KEY_GRASPING_COUNT = "graspingCount";
    String KEY_RECITE_DETAIL = "reciteDetail";
    String KEY_ANSWER_STATISTICS = "answerstatistics";
    String KEY_GRASPING_DETAIL = "graspingDetail";

    String KEY_GRASPING_WORD = "graspingword";

    String KEY_PATH = "path";

    String KEY_POETRY = "poetry";
    String KEY_TRANSLATION = "translation";


//    后台版本接口
    String GET_MISC_GETVERSION = "https://api.example/misc/getversion";



//    Speech功能接口
    String GET_SPEECH_GETBOOK = "http://study.example/Speech/getbook";
    /**
     * The Speech endpoints spell out the study host in full instead of joining
     * SERVER_ADDRESS_STUDY, so editing that constant does not update these URLs.
     */
    String GET_SPEECH_GETSTUDYBYBOOK = "http://study.example/Speech/getstudybybook";
    String GET_SPEECH_GETGRASPINGSTATE = "http://study.example/Speech/getgraspingstate";

    /**
     * These wechat endpoints repeat the same host as SERVER_ADDRESS as plain literals, so moving
     * the server means editing them as well as SERVER_ADDRESS.
     */
    String GET_WECHAT_GETGROUPS = "https://api.example/wechat/getGroups";
    String GET_WECHAT_GETCHATMSG = "https://api.example/wechat/getchatmsg";
    String GET_WECHAT_GETIMTOKEN = "https://api.example/wechat/getimtoken";

//    Speech服务地址URL
    String SERVER_ADDRESS_STUDY  = "http://study.example";
//    手表接口
    String GET_WATCH_GETWATCHLIST = "https://api.example/watch/getwatchlist";
    /**
     * Watch endpoints are full literals, each naming one server path; the GET_ and POST_ prefixes
     * give the intended request method.
     */
    String GET_WATCH_GETWATCHBIND = "https://api.example/watch/getwatchbind";
    String GET_WATCH_BINDREQUEST = "https://api.example/watch/bindrequest";
    String GET_WATCH_GETINFO = "https://api.example/watch/getinfo";
    String GET_WATCH_GETLOCATION = "https://api.example/watch/getlocation";
    String GET_WATCH_GETTASK = "https://api.example/watch/gettask";
    String GET_WATCH_PULLGPSDATA = "https://api.example/watch/pullgpsdata";
    String GET_WATCH_GETFENCES = "https://api.example/watch/getfences";
    String GET_WATCH_GETCONTACTS = "https://api.example/watch/getcontacts";
    String GET_WATCH_GETWIFIS = "https://api.example/watch/getwifis";
    String GET_WATCH_GETSCHEDULE = "https://api.example/watch/getschedule";
    String GET_WATCH_GETCURRENTSTATE = "https://api.example/watch/getcurrentstate";
    String GET_WATCH_GET_CHAT_LIST = "https://api.example/watch/get_chat_list";
    /**
     * Unlike its neighbours, this one points at the study host and uses a capitalised path, so it
     * follows that host, not the watch one.
     */
    String GET_WATCH_GET_WATCH_CONFIG = "http://study.example/Watch/GetWatchConfig";

    /**
     * The POST_WATCH_ group sends changes to watch data, such as fences, contacts, schedules,
     * tasks and settings, each to its own path.
     */
    String POST_WATCH_DELFENCE = "https://api.example/watch/delfence";
    String POST_WATCH_SAVEFENCE = "https://api.example/watch/savefence";
    String POST_WATCH_SAVECONTACTS = "https://api.example/watch/savecontacts";
    String POST_WATCH_SAVEALLCONTACTS = "https://api.example/watch/saveallcontacts";

    String POST_SAVESCHEDULE = "https://api.example/watch/saveschedule";
    String POST_WECHAT_SENDMSG = "https://api.example/wechat/sendmsg";
    String POST_WECHAT_EXITGROUP = "https://api.example/wechat/exitgroup";

    /**
     * getSets, getreport and getCalcwalkCount carry the POST_ prefix even though their paths read
     * as queries; the prefix, not the path, marks the method to use.
     */
    String POST_WATCH_GETSETS = "https://api.example/watch/getSets";
    String POST_WATCH_GETREPORT = "https://api.example/watch/getreport";
    String POST_WATCH_GETCLACWALKCOUNT = "https://api.example/watch/getCalcwalkCount";

    String POST_WATCH_EDITINFO = "https://api.example/watch/editinfo";
    String POST_WATCH_SAVETASK = "https://api.example/watch/savetask";
    String POST_WATCH_DELTASK = "https://api.example/watch/deltask";
    String POST_WATCH_WATCHBIND = "https://api.example/watch/watchbind";
    String POST_WATCH_UNBIND = "https://api.example/watch/unbind";
    String POST_WATCH_CHECKWATCH = "https://api.example/watch/checkwatch";
    String POST_WATCH_DELBINDRECORD = "https://api.example/watch/delbindrecord";
    String POST_WATCH_BINDRESPONSE = "https://api.example/watch/bindresponse";
    String POST_WATCH_DELSCHEDULE = "https://api.example/watch/delschedule";
    String POST_WATCH_DELCONTACTS = "https://api.example/watch/delcontacts";
    String POST_WATCH_SETEMERGENCY = "https://api.example/watch/setemergency";
    String POST_WATCH_SETCALLTOMINITOR = "https://api.example/watch/setCallToMonitor";
    String POST_WATCH_SETALERTMODE = "https://api.example/watch/setalertmode";
    String POST_WATCH_REMOTESHUTDOWN = "https://api.example/watch/remoteshutdown";
    String POST_WATCH_TIMINGSWITCH = "https://api.example/watch/timingswitch";
    String POST_WATCH_SETSHUTDOWN = "https://api.example/watch/setshutdown";
    String POST_WATCH_SETSWITCH = "https://api.example/watch/setswitch";
    String POST_WATCH_SETVOLUME = "https://api.example/watch/setvolume";
    String POST_WATCH_SETWIFI = "https://api.example/watch/setwifi";
    String POST_WATCH_SETWATCHINFO = "https://api.example/watch/setbindinfo";
    String POST_WATCH_SETCLASSTIME = "https://api.example/watch/setclasstime";
    String POST_WATCH_CLEARALLDATA = "https://api.example/watch/clearAllData";
    String POST_WATCH_UPDATEWATCHPHONE = "https://api.example/watch/UpdateWatchPhone";

    /**
     * Group operation types are ints, not strings. Dissolve is -1 while the others run from 0 to
     * 3, so code that range-checks or indexes by these values has to allow the negative case.
     */
    int GROUP_OPERATE_TYPE_NEW = 0;
    int      GROUP_OPERATE_TYPE_ADD_MEMBER = 1;
    int      GROUP_OPERATE_TYPE_DELETE_MEMBER = 2;
    int      GROUP_OPERATE_TYPE_EDIT = 3;
    int      GROUP_OPERATE_TYPE_DISSOLVE = -1;

    String POST_WECHAT_ADDGROUP = "https://api.example/wechat/addGroup";
    String POST_WECHAT_GROUPOPERATE = "https://api.example/wechat/groupoperat";

    /**
     * The unbind types are ints 0 to 2; the trailing comments give the meaning of each.
     */
    int UNBIND_TYPE_TRANSFER_MANAGER = 0; // 移交管理员
    int UNBIND_TYPE_UNBIND_SINGLE_USER = 1; // 单个用户解绑
    int UNBIND_TYPE_RESTORE_FACTORY_SETTING = 2; // 恢复出厂设置

    // 登录平台
    String LOGIN_PLATFORM_ANDROID = "1";
    /**
     * Platform codes are strings: "1" for Android and "2" for iOS.
     */
    String LOGIN_PLATFORM_IOS = "2";

    // 更新手机号接口
    String KEY_PHONE_NEW = "phone_new";
    /**
     * The phone update request sends both the old and the new number under these two keys.
     */
    String KEY_PHONE_OLD = "phone_old";

    // 分享位置
    String POST_USER_SHARE_LOCATION_TO_SERVER = SERVER_ADDRESS + "/user/share_location_to_server";
    /**
     * This and POST_USER_SHARE_LOCATION_TO_SERVER resolve to the same path under SERVER_ADDRESS,
     * so either constant targets the same request.
     */
    String POST_SHARE_LOCATION_TO_SERVER = SERVER_ADDRESS + "/user/share_location_to_server";

}
