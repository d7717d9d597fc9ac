/*
 * Wraps a per-user SQLite database behind typed methods. The constructor builds a DataBaseHelper
 * for the given userId, and every method goes through db(). Writes turn model objects into
 * ContentValues keyed by column name, and reads rebuild them through cursors using the same names.
 * List writes run inside one transaction, chat and notification inserts leave existing rows alone,
 * and watch status, config and unread counts are written with replace-on-conflict. The two
 * subjects are only declared here; no method in this class emits on them.
 */
package com.obsalin.watch2.Iflytek.Model.Shared;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsalin.watch2.Iflytek.Model.Chat.ChatMsgInfo;
import com.obsalin.watch2.Iflytek.Model.Msg.MsgInfo;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.TimingSwitchInfo;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchStatusInfo;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WifiInfo;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

/**
 * 当前用户的本地数据库（DataBaseHelper 的各表）：聊天消息与未读数、消息通知、手表列表、状态与设置
 */
public class BaseDataBase {

    // 有新的聊天消息时由写入者发出
    public PublishSubject<Integer> newChatMsgEvent = PublishSubject.create();
    // 有新的消息通知时由写入者发出
    public PublishSubject<Integer> newMsgNotificationEvent = PublishSubject.create();

    private final String userId;
    private final DataBaseHelper helper;

    public BaseDataBase(Context context, String userId) {
        this.userId = userId;
        this.helper = new DataBaseHelper(context, userId);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * SQLiteOpenHelper keeps the database it opened and returns that same instance on later calls,
     * so repeated db() calls share one connection and any transaction begun on it.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    //---------------- 聊天消息 ----------------

    private static ContentValues chatMsgValues(ChatMsgInfo info) {
        // Column names here must match those read back in getChatMsgList: content goes to
        // content_url, state to is_read and filePath to voice_local_path.
        ContentValues values = new ContentValues();
        values.put("group_id", info.getGroupId());
        values.put("msg_id", info.getMsgId());
        values.put("sender_name", info.getSenderName());
        values.put("sender_id", info.getSenderId());
        values.put("sender_headimage_url", info.getSenderHeadImageUrl());
        values.put("type", info.getType());
        values.put("content_url", info.getContent());
        values.put("send_time", info.getTime());
        values.put("voice_duration", info.getDuration());
        values.put("is_read", info.getState());
        values.put("voice_local_path", info.getFilePath());
        return values;
    }

    /**
     * A message fetched again keeps what only this device knows of it: its downloaded file and
     * that it was played.
     */
    public void addChatMsg(ChatMsgInfo info) {
        ContentValues values = chatMsgValues(info);
        // With CONFLICT_IGNORE the insert returns -1 when no row was added, which leads to
        // updating the stored row in place.
        if (db().insertWithOnConflict("tb_chat", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
            // Dropping a null path keeps a file already downloaded: a stored row with a local
            // path, refetched with a null path, keeps that path after the update.
            if (info.getFilePath() == null) {
                values.remove("voice_local_path");
            }
            // Dropping a 0 state keeps a stored nonzero is_read: a row saved with 1, refetched
            // with 0, still reads 1; a nonzero incoming state is written.
            if (info.getState() == 0) {
                values.remove("is_read");
            }
            // The update matches on both group_id and msg_id, so the same message id in another
            // group is not touched.
            db().update("tb_chat", values, "group_id = ? and msg_id = ?", new String[]{info.getGroupId(), info.getMsgId()});
        }
    }

    public void addChatMsgList(List<ChatMsgInfo> list) {
        SQLiteDatabase db = db();
        // addChatMsg calls db() again and gets the same database, so its inserts and updates join
        // this transaction; an exception skips setTransactionSuccessful and endTransaction rolls
        // back the whole list.
        db.beginTransaction();
        try {
            for (ChatMsgInfo info : list) {
                addChatMsg(info);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateChatMsg(ChatMsgInfo info) {
        // Unlike the conflict path in addChatMsg, every column is written, so a null filePath or a
        // 0 state here does overwrite stored values.
        db().update("tb_chat", chatMsgValues(info), "group_id = ? and msg_id = ?", new String[]{info.getGroupId(), info.getMsgId()});
    }

    /**
     * Oldest first: message ids grow with time.
     */
    public List<ChatMsgInfo> getChatMsgList(String groupId) {
        List<ChatMsgInfo> list = new ArrayList<>();
        // Casting sorts ids as numbers; as text "10" would sort before "9".
        try (Cursor c = db().query("tb_chat", null, "group_id = ?", new String[]{groupId}, null, null, "cast(msg_id as integer)")) {
            while (c.moveToNext()) {
                ChatMsgInfo info = new ChatMsgInfo();
                info.setGroupId(c.getString(c.getColumnIndex("group_id")));
                info.setMsgId(c.getString(c.getColumnIndex("msg_id")));
                info.setSenderName(c.getString(c.getColumnIndex("sender_name")));
                info.setSenderId(c.getString(c.getColumnIndex("sender_id")));
                info.setSenderHeadImageUrl(c.getString(c.getColumnIndex("sender_headimage_url")));
                info.setType(c.getInt(c.getColumnIndex("type")));
                info.setContent(c.getString(c.getColumnIndex("content_url")));
                info.setTime(c.getString(c.getColumnIndex("send_time")));
                info.setDuration(c.getInt(c.getColumnIndex("voice_duration")));
                info.setState(c.getInt(c.getColumnIndex("is_read")));
                info.setFilePath(c.getString(c.getColumnIndex("voice_local_path")));
                list.add(info);
            }
        }
        return list;
    }

    public void deleteAllChatMsg() {
        db().delete("tb_chat", null, null);
    }

    //---------------- 群组未读数 ----------------

    public int getUnreadCount(String groupId) {
        try (Cursor c = db().query("tb_group_read_status", new String[]{"unread_count"}, "group_id = ?",
                new String[]{groupId}, null, null, null)) {
            // A group with no row has no unread messages, so 0 is returned.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void addGroupUnReadCount(String groupId, int count) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        // The new count adds to the stored one: stored 3 plus count 2 writes 5, and a group with
        // no row starts from 0.
        values.put("unread_count", getUnreadCount(groupId) + count);
        // CONFLICT_REPLACE makes the write replace a conflicting row instead of failing.
        db().insertWithOnConflict("tb_group_read_status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setGroupRead(String groupId) {
        // Deleting the row rather than writing 0 has the same effect for readers, since
        // getUnreadCount returns 0 when no row exists.
        db().delete("tb_group_read_status", "group_id = ?", new String[]{groupId});
    }

    public void deleteAllGroupUnreadCount() {
        db().delete("tb_group_read_status", null, null);
    }

    //---------------- 消息通知 ----------------

    /**
     * A message already stored keeps its read state.
     */
    public void addNotificationMsgList(List<MsgInfo> list) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MsgInfo info : list) {
                ContentValues values = new ContentValues();
                values.put("msg_id", info.getId());
                values.put("watch_id", info.getWatchId());
                values.put("type", info.getType());
                values.put("msg", info.getTitle());
                values.put("time", info.getTime());
                values.put("data", info.getData());
                values.put("is_read", info.getState());
                values.put("category", info.getCategory());
                // An ignored insert leaves every column of the stored row unchanged, not only
                // is_read, so a newer title or data for the same message is not written.
                db.insertWithOnConflict("tb_msg_notification", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The newest message of the category, or null when it has none.
     */
    public MsgInfo getFirstMsgInfoByCategory(int category) {
        // Sorted by time descending and cut to one row, so only the first match is built.
        try (Cursor c = db().query("tb_msg_notification", null, "category = ?",
                new String[]{String.valueOf(category)}, null, null, "time desc", "1")) {
            return c.moveToFirst() ? msgInfo(c) : null;
        }
    }

    /**
     * The stored messages of the category, newest last, each with its read state.
     */
    public List<MsgInfo> getMsgInfoListByCategory(int category) {
        List<MsgInfo> list = new ArrayList<>();
        try (Cursor c = db().query("tb_msg_notification", null, "category = ?",
                new String[]{String.valueOf(category)}, null, null, "time asc")) {
            while (c.moveToNext()) {
                list.add(msgInfo(c));
            }
        }
        return list;
    }

    /**
     * Reads the columns written by addNotificationMsgList; the cursor must already be positioned
     * on a row.
     */
    private static MsgInfo msgInfo(Cursor c) {
        MsgInfo info = new MsgInfo();
        info.setId(c.getString(c.getColumnIndex("msg_id")));
        info.setWatchId(c.getString(c.getColumnIndex("watch_id")));
        info.setType(c.getInt(c.getColumnIndex("type")));
        info.setTitle(c.getString(c.getColumnIndex("msg")));
        info.setTime(c.getString(c.getColumnIndex("time")));
        info.setData(c.getString(c.getColumnIndex("data")));
        info.setState(c.getInt(c.getColumnIndex("is_read")));
        info.setCategory(c.getInt(c.getColumnIndex("category")));
        return info;
    }

    public int getUnreadMsgNotificationCount() {
        // Counts rows in every category whose is_read holds the unread state.
        return count("select count(*) from tb_msg_notification where is_read = ?",
                String.valueOf(MsgInfo.MSG_STATE_UNREAD));
    }

    public int getUnreadMsgNotificationCountByCategory(int category) {
        return count("select count(*) from tb_msg_notification where is_read = ? and category = ?",
                String.valueOf(MsgInfo.MSG_STATE_UNREAD), String.valueOf(category));
    }

    public void setAllMsgNotificationStateRead() {
        ContentValues values = new ContentValues();
        values.put("is_read", MsgInfo.MSG_STATE_READ);
        // A null where clause marks every stored notification read, whatever its category.
        db().update("tb_msg_notification", values, null, null);
    }

    public void setMsgNotificationStateReadByCategory(int category) {
        ContentValues values = new ContentValues();
        values.put("is_read", MsgInfo.MSG_STATE_READ);
        db().update("tb_msg_notification", values, "category = ?", new String[]{String.valueOf(category)});
    }

    public void deleteAllMsgInfo() {
        db().delete("tb_msg_notification", null, null);
    }

    /**
     * Returns the first column of the first row, or 0 when the query yields no row.
     */
    private int count(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    //---------------- 手表列表 ----------------

    public void setWatchInfoList(List<WatchInfo> list) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Clearing first makes the list replace the stored set: a watch missing from the list
            // is removed, and an empty list empties the table; inside the transaction a failure
            // restores the old rows.
            db.delete("tb_watch_list", null, null);
            for (WatchInfo info : list) {
                ContentValues values = new ContentValues();
                values.put("watch_id", info.getId());
                values.put("nickname", info.getName());
                values.put("headimage_url", info.getHeadImageUrl());
                // Sex is stored as its int value and rebuilt with Sex.valueOf when read, so the
                // two conversions must agree.
                values.put("sex", info.getSex().toIntValue());
                values.put("phone", info.getWatchPhoneNum());
                values.put("short_phone", info.getShortPhoneNum());
                values.put("another_phone", info.getSecondPhoneNum());
                values.put("height", info.getHeight());
                values.put("weight", info.getWeight());
                values.put("birthday", info.getBirth());
                values.put("relation", info.getRelation());
                values.put("is_admin", info.isAdmin() ? 1 : 0);
                // Electricity is stored as text and turned back into a number by parseInt in
                // getWatchInfoList.
                values.put("electric", String.valueOf(info.getElectricity()));
                values.put("is_online", info.isOnline() ? 1 : 0);
                // The time of the write, in seconds; getWatchInfoList does not read it back.
                values.put("timestamp", System.currentTimeMillis() / 1000);
                values.put("product_type", info.getProductType());
                values.put("firmware_version", info.getFirmwareVersion());
                db.insertWithOnConflict("tb_watch_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<WatchInfo> getWatchInfoList() {
        List<WatchInfo> list = new ArrayList<>();
        // Ordering by rowid returns the watches in the order they were inserted, which follows the
        // list last passed to setWatchInfoList.
        try (Cursor c = db().query("tb_watch_list", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                WatchInfo info = new WatchInfo();
                info.setId(c.getString(c.getColumnIndex("watch_id")));
                info.setName(c.getString(c.getColumnIndex("nickname")));
                info.setHeadImageUrl(c.getString(c.getColumnIndex("headimage_url")));
                info.setSex(Sex.valueOf(c.getInt(c.getColumnIndex("sex"))));
                info.setWatchPhoneNum(c.getString(c.getColumnIndex("phone")));
                info.setShortPhoneNum(c.getString(c.getColumnIndex("short_phone")));
                info.setSecondPhoneNum(c.getString(c.getColumnIndex("another_phone")));
                info.setHeight(c.getString(c.getColumnIndex("height")));
                info.setWeight(c.getString(c.getColumnIndex("weight")));
                info.setBirth(c.getString(c.getColumnIndex("birthday")));
                info.setRelation(c.getString(c.getColumnIndex("relation")));
                info.setIsAdmin(c.getInt(c.getColumnIndex("is_admin")) == 1);
                info.setElectricity(parseInt(c.getString(c.getColumnIndex("electric"))));
                info.setIsOnline(c.getInt(c.getColumnIndex("is_online")) == 1);
                info.setProductType(c.getString(c.getColumnIndex("product_type")));
                info.setFirmwareVersion(c.getString(c.getColumnIndex("firmware_version")));
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as non-numeric text, so "85"
     * gives 85 while null or "" gives 0.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //---------------- 手表状态 ----------------

    public void addOrUpdateStatusInfo(WatchStatusInfo info) {
        ContentValues values = new ContentValues();
        values.put("watch_id", info.getWatchId());
        values.put("accuracy", info.getAccuracy());
        values.put("electric", info.getElectricity());
        values.put("gps_time", info.getGpsTime());
        values.put("timestamp", info.getTimestamp());
        values.put("is_online", info.isOnline() ? 1 : 0);
        values.put("lat", info.getLat());
        values.put("lon", info.getLon());
        values.put("net_type", info.getNetType());
        values.put("location_type", info.getLocationType());
        values.put("walk_num", info.getWalkNum());
        // One row per write; CONFLICT_REPLACE lets a conflicting row be replaced by the new values
        // instead of the insert failing.
        db().insertWithOnConflict("tb_watch_status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public WatchStatusInfo getWatchStatusInfo(String watchId) {
        try (Cursor c = db().query("tb_watch_status", null, "watch_id = ?", new String[]{watchId}, null, null, null)) {
            // A watch with no stored status yields null rather than an empty object.
            if (!c.moveToFirst()) {
                return null;
            }
            WatchStatusInfo info = new WatchStatusInfo();
            // The id comes from the argument, not from the row, so it matches what the caller
            // asked for.
            info.setWatchId(watchId);
            info.setAccuracy(c.getInt(c.getColumnIndex("accuracy")));
            info.setElectricity(c.getInt(c.getColumnIndex("electric")));
            info.setGpsTime(c.getLong(c.getColumnIndex("gps_time")));
            info.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
            info.setIsOnline(c.getInt(c.getColumnIndex("is_online")) == 1);
            info.setLat(c.getString(c.getColumnIndex("lat")));
            info.setLon(c.getString(c.getColumnIndex("lon")));
            info.setNetType(c.getString(c.getColumnIndex("net_type")));
            info.setLocationType(c.getInt(c.getColumnIndex("location_type")));
            info.setWalkNum(c.getInt(c.getColumnIndex("walk_num")));
            return info;
        }
    }

    //---------------- 手表设置 ----------------

    public void addOrUpdateConfigInfo(WatchConfigInfo info) {
        ContentValues values = new ContentValues();
        values.put("watch_id", info.getWatchId());
        values.put("alert_mode", info.getAlertMode());
        values.put("volume", info.getVolume());
        values.put("switches", info.getSwitches());
        // The timing-switch and wifi objects are dereferenced, so info must carry both.
        TimingSwitchInfo timing = info.getTimingSwitchInfo();
        values.put("time_switch_on_enable", timing.isOnEnable() ? 1 : 0);
        values.put("time_switch_on_time", timing.getOnTime());
        values.put("time_switch_off_enable", timing.isOffEnable() ? 1 : 0);
        values.put("time_switch_off_time", timing.getOffTime());
        values.put("wifi_enable", info.getWifiEnable());
        WifiInfo wifi = info.getCurrentWifiInfo();
        values.put("wifi_ssid", wifi.getSsid());
        values.put("wifi_pwd", wifi.getPwd());
        values.put("wifi_mac", wifi.getMac());
        values.put("data_limit_number", info.getDataLimitNumber());
        db().insertWithOnConflict("tb_watch_config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public WatchConfigInfo getWatchConfigInfo(String watchId) {
        try (Cursor c = db().query("tb_watch_config", null, "watch_id = ?", new String[]{watchId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            WatchConfigInfo info = new WatchConfigInfo();
            info.setWatchId(watchId);
            info.setAlertMode(c.getInt(c.getColumnIndex("alert_mode")));
            info.setVolume(c.getInt(c.getColumnIndex("volume")));
            info.setSwitches(c.getString(c.getColumnIndex("switches")));
            // New timing and wifi objects are built from the row, so the returned config shares
            // nothing with the object that was stored; no stored row gives null.
            TimingSwitchInfo timing = new TimingSwitchInfo();
            timing.setOnEnable(c.getInt(c.getColumnIndex("time_switch_on_enable")) == 1);
            timing.setOnTime(c.getLong(c.getColumnIndex("time_switch_on_time")));
            timing.setOffEnable(c.getInt(c.getColumnIndex("time_switch_off_enable")) == 1);
            timing.setOffTime(c.getLong(c.getColumnIndex("time_switch_off_time")));
            info.setTimingSwitchInfo(timing);
            info.setWifiEnable(c.getInt(c.getColumnIndex("wifi_enable")));
            WifiInfo wifi = new WifiInfo();
            wifi.setSsid(c.getString(c.getColumnIndex("wifi_ssid")));
            wifi.setPwd(c.getString(c.getColumnIndex("wifi_pwd")));
            wifi.setMac(c.getString(c.getColumnIndex("wifi_mac")));
            info.setCurrentWifiInfo(wifi);
            info.setDataLimitNumber(c.getInt(c.getColumnIndex("data_limit_number")));
            return info;
        }
    }
}
