/*
 * Keeps chat state for the current user: in-memory group and message lists, an IM token and
 * per-group last message ids in shared preferences, and message history in the app database. Each
 * requestRes method fills a ResRequest with endpoint, parameters and method, adds a listener, and
 * hands the request to the shared request manager. The listener first runs handleRequestSuccess
 * and continues only when finishCode is 10000. It then parses the response, updates the list,
 * database or preferences, and emits on the matching PublishSubject. Subscribers receive 0 and
 * re-read state through the getters.
 */
package com.obsalin.watch2.Iflytek.Model.Chat;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

public class ChatModel extends BaseModel {

    /**
     * This is the stored group list. The dissolve, exit and add handlers change it directly, while
     * other readers only get copies of the list from getGroupInfoList.
     */
    private List<GroupInfo> groupInfoList = new ArrayList<>();
    private List<ChatMsgInfo> chatMsgInfoList = new ArrayList<>();

    /**
     * Each subject emits 0 after its state changes. The value carries nothing, so subscribers must
     * re-read through the getters, preferences or database.
     */
    public PublishSubject<Integer> groupInfoListChangeEvent = PublishSubject.create();
    public PublishSubject<Integer> chatMsgInfoListChangeEvent = PublishSubject.create();
    public PublishSubject<Integer> imTokenChangeEvent = PublishSubject.create();

    /**
     * Replaces the contents rather than the reference, so the caller's list stays separate from
     * the stored one. An empty list clears every group and still notifies.
     */
    public void setGroupInfoList(List<GroupInfo> list) {
        groupInfoList.clear();
        groupInfoList.addAll(list);

        groupInfoListChangeEvent.onNext(0);
    }

    /**
     * Returns a new list on each call that holds the same GroupInfo objects. Adding or removing
     * entries in it leaves the model unchanged, but mutating an element changes the stored group.
     */
    public List<GroupInfo> getGroupInfoList() {
        List<GroupInfo> list = new ArrayList<>();
        list.addAll(groupInfoList);
        return list;
    }

    public void setChatMsgInfoList(List<ChatMsgInfo> list) {
        chatMsgInfoList.clear();
        chatMsgInfoList.addAll(list);

        chatMsgInfoListChangeEvent.onNext(0);
    }

    /**
     * Follows the same copy rule as getGroupInfoList. This list is filled only by
     * setChatMsgInfoList; fetched and sent messages go to the database instead.
     */
    public List<ChatMsgInfo> getChatMsgInfoList() {
        List<ChatMsgInfo> list = new ArrayList<>();
        list.addAll(chatMsgInfoList);
        return list;
    }

    /**
     * Reads a group's messages from the app database, which is where requestResGetChatMsg and
     * requestResSendChatMsg store them, not from the in-memory list.
     */
    public List<ChatMsgInfo> getChatMsgInfoList(Context context, String groupId) {
        return AppManager.getInstance().getDataBase().getChatMsgList(groupId);
    }

    /**
     * The token is committed before the event fires, so a subscriber that calls getImToken sees
     * the new value.
     */
    public void setImToken(String token) {
        SharedPreferenceUtil.commitString("APP_SP_KEY_IM_TOKEN", token);

        imTokenChangeEvent.onNext(0);
    }

    /**
     * Returns an empty string when no token has been stored.
     */
    public String getImToken() {
        return SharedPreferenceUtil.getString("APP_SP_KEY_IM_TOKEN", "");
    }

    /**
     * Group id "0" yields a fresh group with an empty name and creation time, type 0, no members,
     * and the current user as creator. Any other id returns a new GroupInfo built from the first
     * stored group with that id, or null when none matches.
     */
    public GroupInfo getGroupInfo(String groupId) {
        GroupInfo groupInfo = null;
        if ("0".equals(groupId)) {
            groupInfo = new GroupInfo();
            groupInfo.setId(groupId);
            groupInfo.setName("");
            groupInfo.setCreator(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId());
            groupInfo.setCreatorName(AppManager.getInstance().getUserModel().getCurrentUserInfo().getName());
            groupInfo.setType(0);
            groupInfo.setCreateTime("");

            List<GroupMemberInfo> tempGroupMemberInfoList = new ArrayList<>();
            groupInfo.setGroupMemberInfoList(tempGroupMemberInfoList);
        } else {
            if (getGroupInfoList() != null) {
                for (GroupInfo info : getGroupInfoList()) {
                    if (groupId.equals(info.getId())) {
                        groupInfo = new GroupInfo(info);
                        break;
                    }
                }
            }
        }
        return groupInfo;
    }

    /**
     * On success the list is rebuilt from the response's groups array. A missing or empty array
     * stores an empty list, which clears every known group.
     */
    public void requestResGetGroups(ResRequest rr) {
        rr.requestUrl = "https://api.example/wechat/getGroups";
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    //群组信息列表
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    List<GroupInfo> groupInfoList = new ArrayList<>();
                    JSONArray groupInfoArray = jsonObject.getJSONArray("groups");
                    if (groupInfoArray != null && !groupInfoArray.isEmpty()) {
                        for (int i = 0; i < groupInfoArray.size(); i++) {
                            GroupInfo groupInfo = new GroupInfo(groupInfoArray.getJSONObject(i));
                            groupInfoList.add(groupInfo);
                        }
                    }

                    setGroupInfoList(groupInfoList);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Renames a group on the shared group-operation endpoint with optype "3", then renames the
     * local entry.
     */
    public void requestResModifyGroupName(ResRequest rr, final String groupId, final String groupName) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupname", groupName);
        params.put("groupid", groupId);
        params.put("optype", String.valueOf(3));

        rr.requestUrl = "https://api.example/wechat/groupoperat";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    // Each getGroupInfoList call returns a fresh list, but its elements are the
                    // stored GroupInfo objects, so setName changes the kept group. If no id
                    // matches, nothing changes, yet the event still fires.
                    for (int i = 0; i < getGroupInfoList().size(); ++i) {
                        if (groupId.equals(getGroupInfoList().get(i).getId())) {
                            getGroupInfoList().get(i).setName(groupName);
                            break;
                        }
                    }
                    groupInfoListChangeEvent.onNext(0);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Dissolves a group with optype "-1". On success the first stored group with that id is
     * removed from the internal list, and the event fires even when none matched.
     */
    public void requestResDissolveGroup(ResRequest rr, final String groupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupid", groupId);
        params.put("optype", String.valueOf(-1));

        rr.requestUrl = "https://api.example/wechat/groupoperat";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    // An index loop lets the removal happen on the list itself. The break right
                    // after the removal ends iteration, so only the first match goes.
                    for (int i = 0; i < groupInfoList.size(); ++i) {
                        if (groupId.equals(groupInfoList.get(i).getId())) {
                            groupInfoList.remove(i);
                            break;
                        }
                    }

                    groupInfoListChangeEvent.onNext(0);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Leaves a group through its own endpoint, sending only groupid, then drops the group locally
     * the same way as a dissolve.
     */
    public void requestResExitGroup(ResRequest rr, final String groupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupid", groupId);

        rr.requestUrl = "https://api.example/wechat/exitgroup";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    for (int i = 0; i < groupInfoList.size(); ++i) {
                        if (groupId.equals(groupInfoList.get(i).getId())) {
                            groupInfoList.remove(i);
                            break;
                        }
                    }

                    groupInfoListChangeEvent.onNext(0);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Creates a group with optype "0". Members with ids 7 and 9 and nicknames A and B send
     * memberids "7,9" and groupname "A、B", and that name is also set on groupInfo.
     */
    public void requestResAddGroup(ResRequest rr, final GroupInfo groupInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupid", groupInfo.getId());
        params.put("optype", String.valueOf(0));

        String memberids = "";
        String groupname = "";
        for (GroupMemberInfo member : groupInfo.getGroupMemberInfoList()) {
            memberids += member.getId() + ",";
            groupname += member.getNickName() + "、";
        }
        // Trims the trailing separator left by the loop. With no members, both strings are sent
        // empty and groupInfo keeps its existing name.
        if (memberids.endsWith(",")) {
            memberids = memberids.substring(0, memberids.length() - 1);
        }
        if (groupname.endsWith("、")) {
            groupname = groupname.substring(0, groupname.length() - 1);
            groupInfo.setName(groupname);
        }
        params.put("memberids", memberids);
        params.put("groupname", groupname);
        params.put("watchid", groupInfo.getWatchId());

        rr.requestUrl = "https://api.example/wechat/groupoperat";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    String tempGroupId = jsonObject.getString("groupid");

                    // The server-assigned groupid replaces the sent one. The very groupInfo object
                    // passed in is appended, so later caller changes to it show in the model.
                    groupInfo.setId(tempGroupId);
                    groupInfoList.add(groupInfo);

                    groupInfoListChangeEvent.onNext(0);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Adds members with optype "1", sending their ids as one comma-joined string such as "3,5". An
     * empty list sends an empty string.
     */
    public void requestResAddGroupMember(ResRequest rr, final GroupInfo groupInfo,
                                         final List<GroupMemberInfo> groupMemberInfoList) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupid", groupInfo.getId());
        params.put("optype", String.valueOf(1));

        String memberids = "";
        for (GroupMemberInfo member : groupMemberInfoList) {
            memberids += member.getId() + ",";
        }
        if (memberids.endsWith(",")) {
            memberids = memberids.substring(0, memberids.length() - 1);
        }
        params.put("memberids", memberids);

        rr.requestUrl = "https://api.example/wechat/groupoperat";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    // New members are appended to the member list of the first stored group with
                    // the same id. The passed groupInfo supplies only that id.
                    for (GroupInfo tempGroupInfo : getGroupInfoList()) {
                        if (tempGroupInfo.getId().equals(groupInfo.getId())) {
                            for (GroupMemberInfo groupMemberInfo : groupMemberInfoList) {
                                tempGroupInfo.getGroupMemberInfoList().add(groupMemberInfo);
                            }
                            break;
                        }
                    }

                    groupInfoListChangeEvent.onNext(0);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Removes members with optype "2", building memberids the same way as
     * requestResAddGroupMember.
     */
    public void requestResDeleteGroupMember(ResRequest rr, final GroupInfo groupInfo,
                                            final List<GroupMemberInfo> groupMemberInfoList) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupid", groupInfo.getId());
        params.put("optype", String.valueOf(2));

        String memberids = "";
        for (GroupMemberInfo member : groupMemberInfoList) {
            memberids += member.getId() + ",";
        }
        if (memberids.endsWith(",")) {
            memberids = memberids.substring(0, memberids.length() - 1);
        }
        params.put("memberids", memberids);

        rr.requestUrl = "https://api.example/wechat/groupoperat";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    for (GroupInfo tempGroupInfo : getGroupInfoList()) {
                        if (tempGroupInfo.getId().equals(groupInfo.getId())) {
                            // List.remove(Object) matches by equals, so which entry is removed
                            // depends on GroupMemberInfo's equality.
                            for (GroupMemberInfo groupMemberInfo : groupMemberInfoList) {
                                tempGroupInfo.getGroupMemberInfoList().remove(groupMemberInfo);
                            }
                            break;
                        }
                    }

                    groupInfoListChangeEvent.onNext(0);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Requests a group's messages, sending groupid, msgid and count as parameters.
     */
    public void requestResGetChatMsg(final Context context, ResRequest rr,
                                     final String groupId, String msgId, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupid", groupId);
        params.put("msgid", msgId);
        params.put("count", String.valueOf(count));

        rr.requestUrl = "https://api.example/wechat/getchatmsg";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    //聊天消息列表
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    // getIntValue yields 0 when ungetcount is absent. The value reaches the caller
                    // through a respMap created fresh here.
                    int ungetCount = jsonObject.getIntValue("ungetcount");
                    rr.respMap = new HashMap<>();
                    rr.respMap.put("ungetcount", ungetCount);

                    List<ChatMsgInfo> chatMsgInfoList = new ArrayList<>();
                    JSONArray chatMsgInfoArray = jsonObject.getJSONArray("chatmsglist");
                    if (chatMsgInfoArray != null && !chatMsgInfoArray.isEmpty()) {
                        for (int i = 0; i < chatMsgInfoArray.size(); i++) {
                            ChatMsgInfo chatMsgInfo = new ChatMsgInfo(chatMsgInfoArray.getJSONObject(i));
                            chatMsgInfoList.add(chatMsgInfo);
                        }
                    }

                    // Only a non-empty batch changes anything. The id of the last message in
                    // response order becomes the group's last message id, the batch goes to the
                    // database, and the event fires.
                    if (chatMsgInfoList.size() > 0) {
                        setLastMsgId(groupId, chatMsgInfoList.get(chatMsgInfoList.size() - 1).getMsgId());

                        AppManager.getInstance().getDataBase().addChatMsgList(chatMsgInfoList);

                        chatMsgInfoListChangeEvent.onNext(0);
                    }
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Sends groupid, content, type and duration. fileName is not sent and only forms the local
     * file path of the saved message.
     */
    public void requestResSendChatMsg(final Context context, ResRequest rr, final String groupId,
                                      final String content, final int type, final int duration, final String fileName) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupid", groupId);
        params.put("content", content);
        params.put("type", String.valueOf(type));
        params.put("duration", String.valueOf(duration));

        rr.requestUrl = "https://api.example/wechat/sendmsg";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    String msgId = jsonObject.getString("msgid");

                    // The sent message is rebuilt locally from the arguments, the server msgid,
                    // and the current user's name, id and head image, then saved to the database
                    // with state 1.
                    ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
                    chatMsgInfo.setMsgId(msgId);
                    chatMsgInfo.setGroupId(groupId);
                    chatMsgInfo.setSenderName(AppManager.getInstance().getUserModel().getCurrentUserInfo().getName());
                    chatMsgInfo.setSenderId(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId());
                    chatMsgInfo.setSenderHeadImageUrl(AppManager.getInstance().getUserModel().getCurrentUserInfo().getHeadImage());
                    chatMsgInfo.setType(type);
                    chatMsgInfo.setContent(content);
                    chatMsgInfo.setFilePath(AppConst.Chat_Msg_TempPath + fileName);

                    // 取毫秒时间戳的前10位作为秒级时间
                    Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();
                    // A millisecond time of 1234567890123 is cut to "1234567890", which is passed
                    // with ChatMsgInfo.TIME_SDF to DateTimeUtils.getDate.
                    String tempTime = date.getTime() + "";
                    if (tempTime.length() > 10) {
                        tempTime = tempTime.substring(0, 10);
                    }
                    chatMsgInfo.setTime(DateTimeUtils.getDate(tempTime, ChatMsgInfo.TIME_SDF));

                    chatMsgInfo.setDuration(duration);
                    chatMsgInfo.setState(1);

                    AppManager.getInstance().getDataBase().addChatMsg(chatMsgInfo);

                    chatMsgInfoListChangeEvent.onNext(0);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * An empty or missing imtoken in a successful response leaves the stored token unchanged and
     * fires no event.
     */
    public void requestResGetIMToken(ResRequest rr) {
        rr.requestUrl = "https://api.example/wechat/getimtoken";
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    String token = jsonObject.getString("imtoken");
                    if (!TextUtils.isEmpty(token)) {
                        setImToken(token);
                    }
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * The key joins the current user's id and the group id: user u1 and group g2 give
     * APP_SP_KEY_LAST_MSG_ID_u1_g2, so each user keeps separate ids per group.
     */
    public void setLastMsgId(String groupId, String msgId) {
        SharedPreferenceUtil.commitString("APP_SP_KEY_LAST_MSG_ID_"
                + AppManager.getInstance().getUserModel().getCurrentUserInfo().getId()
                + "_" + groupId, msgId);
    }

    /**
     * Returns "-1" when nothing has been stored for this user and group.
     */
    public String getLastMsgId(String groupId) {
        return SharedPreferenceUtil.getString("APP_SP_KEY_LAST_MSG_ID_"
                + AppManager.getInstance().getUserModel().getCurrentUserInfo().getId()
                + "_" + groupId, "-1");
    }
}
