/*
 * Keeps the contact list of each watch and syncs it with the server. Each server reply is stored
 * per watch id and announced through a PublishSubject. Screens edit a separate working list:
 * getCurrentWatchInfoList builds it on first use from the current watch's cached entries, the
 * lookup and hasEnough* checks read it, and requestResSaveAllContacts uploads it. Each request
 * fills a ResRequest, adds a listener that first calls handleRequestSuccess and then updates the
 * cache only when finishCode is 10000, and hands it to the shared request manager.
 */
package com.obsalin.watch2.Iflytek.Model.Contacts;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

/**
 * Reads the current watch id from the watch manager on every call, so the getters that take no id
 * follow whichever watch is selected at that moment.
 */
public class ContactsModel extends BaseModel {

    ///------------------联系人信息----------------------------------------
    private HashMap<String, List<ContactsInfo>> contactsInfoHashMap = new HashMap<>();
    /**
     * Emits 0 after each cache replacement; the value carries no data, so subscribers must re-read
     * through the getters.
     */
    private PublishSubject<Integer> contactsInfoListChangedEvent = PublishSubject.create();



    ///-----------------封装保证操作的单一性-----------------------
    private List<ContactsInfo> currentWatchInfoList;

    //手表产品型号到最大联系人个数的对应表
    private Map<String, Integer> maxContactsNumMap = new HashMap<>();

    /**
     * Every cache write goes through here so that subscribers are notified each time.
     */
    private void setContactsInfoList(String watchId, List<ContactsInfo> list) {
        contactsInfoHashMap.put(watchId, list);
        contactsInfoListChangedEvent.onNext(0);
    }

    /**
     * Returns a new ArrayList holding the same ContactsInfo objects as the cache. Adding or
     * removing items leaves the cache alone, but changing an element changes the cached one. An
     * unknown watch gives an empty list.
     */
    public List<ContactsInfo> getContactsInfoList() {
        List<ContactsInfo> result = new ArrayList<>();
        String currentWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        List<ContactsInfo> list = contactsInfoHashMap.get(currentWatchId);
        if (list != null) {
            result.addAll(list);
        }
        return result;
    }

    /**
     * Built once from the cache with new ContactsInfo(...) per entry, then kept until set or
     * nulled. A later fetch for the same watch does not refresh it.
     */
    public List<ContactsInfo> getCurrentWatchInfoList () {
        if ( currentWatchInfoList == null ) {
            currentWatchInfoList = new ArrayList<>();
            String currentWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            List<ContactsInfo> list = contactsInfoHashMap.get(currentWatchId);
            if (list != null) {
                for(ContactsInfo contactsInfo : list ) {
                    currentWatchInfoList.add(new ContactsInfo(contactsInfo));
                }
            }
        }

        return currentWatchInfoList;
    }

    //记录当前手表型号的最大联系人个数
    public void updateMaxContactNumMap(Context context){
        // Skipped when no watch is selected; otherwise the limit from the skin model is stored
        // under the watch's product type and replaces any earlier value.
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        if(watchInfo != null){
            int maxContactNum = AppManager.getInstance().getWatchSkinModel().getMaxContactsNum(context);

            if(maxContactsNumMap.containsKey(watchInfo.getProductType())){
                maxContactsNumMap.remove(watchInfo.getProductType());
            }
            maxContactsNumMap.put(watchInfo.getProductType(),maxContactNum);
            Log.d("maxContactNum","type" + watchInfo.getProductType() + " num:" + maxContactNum);
         }
    }

    /**
     * Returns true when one more normal contact would exceed the limit. The limit is 20 unless
     * updateMaxContactNumMap stored one for this product type. Example: limit 20 with 20 normal
     * contacts gives 21 > 20, true; with 19 it gives false. A null working list counts as 0.
     */
    public boolean hasEnoughNormalNum() {
        int MaxNum = 20;
        String productType = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo().getProductType();
        if(maxContactsNumMap.containsKey(productType)){
            MaxNum = maxContactsNumMap.get(productType);
            Log.d("maxContactNum","num:" + MaxNum);
        }
        Log.d("maxContactNum","type" + productType + " num:" + MaxNum);

        int num = 0;

        if (currentWatchInfoList != null) {
            for (int i = 0; i < currentWatchInfoList.size(); i++) {
                if (currentWatchInfoList.get(i).isHaveAuthorityNormal()) {
                    num++;
                }
            }
        }

        return ((num + 1) > MaxNum) ? true : false;
    }

    /**
     * Same check for emergency authority with a fixed limit of 5. Four such contacts give 5 > 5,
     * false; five give true.
     */
    public boolean hasEnoughEmergencyNum() {
        final int MaxNum = 5;
        int num = 0;

        if (currentWatchInfoList != null) {
            for (int i = 0; i < currentWatchInfoList.size(); i++) {
                if (currentWatchInfoList.get(i).isHaveAuthorityEmergency()) {
                    num++;
                }
            }
        }

        return ((num + 1) > MaxNum) ? true : false;
    }

    /**
     * True only when all three categories are at their limit. Evaluation stops at the first check
     * that returns false.
     */
    public boolean hasEnoughNum() {
        if (hasEnoughNormalNum() && hasEnoughEmergencyNum() && hasEnoughMonitorNum()) {
            return true;
        }
        return false;
    }

    /**
     * Same check for monitor authority, also with a fixed limit of 5.
     */
    public boolean hasEnoughMonitorNum() {
        final int MaxNum = 5;
        int num = 0;

        if (currentWatchInfoList != null) {
            for (int i = 0; i < currentWatchInfoList.size(); i++) {
                if (currentWatchInfoList.get(i).isHaveAuthorityMonitor()) {
                    num++;
                }
            }
        }

        return ((num + 1) > MaxNum) ? true : false;
    }


    /**
     * Replaces the working list with the caller's list object itself; later edits to that list are
     * what save-all uploads.
     */
    public void setCurrentWatchInfoList( List<ContactsInfo> contactsInfoList ) {
        currentWatchInfoList = contactsInfoList;
    }


    /**
     * Same copy-out as the no-argument overload, but for an explicit watch id. The request
     * callbacks use it so they update the watch that was current when the request was sent.
     */
    public List<ContactsInfo> getContactsInfoList(String watchId) {
        List<ContactsInfo> result = new ArrayList<>();
        List<ContactsInfo> list = contactsInfoHashMap.get(watchId);
        if (list != null) {
            result.addAll(list);
        }
        return result;
    }

    /**
     * "-1" asks for a blank contact that is not stored anywhere. Other ids are matched against the
     * working list, and the matching object itself is returned. The result is null when there is
     * no match or the list was never built.
     */
    public ContactsInfo getContactsInfo(String contactId) {
        if ("-1".equals(contactId)) {
            //新建一个contactsInfo
            ContactsInfo info = new ContactsInfo();
            return info;
        } else {
            if ( currentWatchInfoList != null && currentWatchInfoList.size() > 0 ) {
                for (ContactsInfo info : currentWatchInfoList) {
                    if (info.getId().equals(contactId)) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A negative index gives a new blank contact. An index in range returns the working-list
     * element itself. Any other index, or a null list, gives null.
     */
    public ContactsInfo getCurrentContactInfo( int contactIndex ) {
        if ( contactIndex < 0 ) {
            return new ContactsInfo();
        } else {
            if ( currentWatchInfoList != null && currentWatchInfoList.size() > 0 && currentWatchInfoList.size() > contactIndex ) {
                return currentWatchInfoList.get( contactIndex );
            }
        }
        return null;
    }


    public PublishSubject<Integer> getContactsInfoListChangedEvent () {
        return contactsInfoListChangedEvent;
    }

    ////------------------服务端交互-------------------------------
    public void requestResGetContactsList (final ResRequest rr) {
        // The watch id is captured now, so a reply that arrives after the user switches watches is
        // still stored under the watch it was asked for.
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();

        rr.requestUrl = "https://watch-api.example/watch/getcontacts";
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("watchid", watchId);
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    JSONObject jsonObject = JSON.parseObject(rr.respData);

                    List<ContactsInfo> contactsList = new ArrayList<>();

                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // A missing or empty "list" array caches an empty list and still fires the
                    // change event.
                    if (jsonArray != null && !jsonArray.isEmpty()) {
                        for (int i = 0; i < jsonArray.size(); i++) {

                            ContactsInfo info = new ContactsInfo(jsonArray.getJSONObject(i));
                            contactsList.add(info);
                        }
                    }

                    setContactsInfoList(watchId, contactsList);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }


    /**
     * Sends the contact's fields as form parameters. An id of "-1" makes the callback treat the
     * reply as a newly created contact.
     */
    public void requestResSaveContacts(final ResRequest rr, final ContactsInfo contactsInfo) {
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        rr.requestUrl = "https://watch-api.example/watch/savecontacts";
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("id", contactsInfo.getId());
        rr.requestParams.put("watchid", watchId);
        rr.requestParams.put("phone", contactsInfo.getPhone());
        rr.requestParams.put("name", contactsInfo.getName());
        rr.requestParams.put("short_num", contactsInfo.getShortNumber());
        rr.requestParams.put("type", contactsInfo.getType());
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    //这里contactId需要重写，可能是新建后的contactId
                    String contactId = jsonObject.getString("contactid");
                    List<ContactsInfo> list = getContactsInfoList(watchId);

                    // New contact: the id returned by the server is written onto the caller's
                    // object, which is then appended to a copy of the cache.
                    if ( contactsInfo.getId().equals("-1") ) {
                        contactsInfo.setId( contactId );
                        list.add( contactsInfo );
                    } else {
                        int index = -1;
                        // This loop has no break, so if ids repeat the last match is replaced.
                        // With no match the list is stored unchanged, but the event still fires.
                        for (ContactsInfo info : list) {
                            if ( info.getId().equals(contactId) ) {
                                index = list.indexOf(info);
                            }
                        }
                        if ( index != -1 ) {
                            contactsInfo.setId( contactId );
                            list.set( index, contactsInfo );
                        }
                    }

                    setContactsInfoList(watchId, list);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * On success the first contact with this id is removed from a copy of the cache. The cache is
     * written and the event fires only when such a contact was found.
     */
    public void requestResDeleteContacts(final ResRequest rr, final String contactId) {
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        rr.requestUrl = "https://watch-api.example/watch/delcontacts";
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("watchid", watchId);
        rr.requestParams.put("contactid", contactId);
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    List<ContactsInfo> list = getContactsInfoList(watchId);

                    int index = -1;
                    for (ContactsInfo info : list) {
                        if ( info.getId().equals(contactId) ) {
                            index = list.indexOf(info);
                            break;
                        }
                    }
                    if ( index >= 0 && index < list.size() ) {
                        list.remove(index);
                        setContactsInfoList(watchId, list);
                    }
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Builds {"list": [...], "watchid": ...} from the working list and sends it as one json_string
     * parameter. A null or empty working list sends an empty array, and success then caches an
     * empty list.
     */
    public void requestResSaveAllContacts(final ResRequest rr) {
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        rr.requestUrl = "https://watch-api.example/watch/saveallcontacts";
        rr.requestParams = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        final List<ContactsInfo> sentList = new ArrayList<>();
        if ( currentWatchInfoList != null && currentWatchInfoList.size() > 0 ) {
            for ( ContactsInfo contactsInfo : currentWatchInfoList ) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", contactsInfo.getId());
                jsonObject.put("phone", contactsInfo.getPhone());
                jsonObject.put("name", contactsInfo.getName());
                jsonObject.put("short_num", contactsInfo.getShortNumber());
                jsonObject.put("type", contactsInfo.getType());

                jsonArray.add(jsonObject);
                // The copies are taken while the request is built, so edits made while it is in
                // flight do not reach the cache on success.
                sentList.add(new ContactsInfo(contactsInfo));
            }
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("list", jsonArray);
        jsonObject.put("watchid", watchId);
        rr.requestParams.put("json_string", jsonObject.toString());

        rr.requestMethod = OurRequest.ResRequestMethod.PostWithJson;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    // Copies of the contacts as sent become the cached list. Nulling the field
                    // makes the next getCurrentWatchInfoList build fresh copies, so later edits do
                    // not change the cache.
                    setContactsInfoList( watchId, sentList );
                    currentWatchInfoList = null;
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

}
