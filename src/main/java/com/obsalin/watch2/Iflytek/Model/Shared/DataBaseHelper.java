/*
 * Creates and upgrades one SQLite database per user. It holds chat messages, per-group unread
 * counts, notifications, the watch list, watch status and watch settings. Android calls onCreate
 * the first time the file is opened and calls onUpgrade when the stored version is below VERSION.
 */
package com.obsalin.watch2.Iflytek.Model.Shared;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Stored databases below this number go through onUpgrade; at 2, only databases at version 1
     * get a change.
     */
    private static final int VERSION = 2;

    public DataBaseHelper(Context context, String userId) {
        // Each user id gets its own file, so user "abc" opens abc.db; the null factory means
        // default cursors.
        super(context, userId + ".db", null, VERSION);
    }

    /**
     * The key pairs msg_id with group_id, so the same message id can appear once in each group.
     */
    private static final String CREATE_TABLE_CHAT_MSG = "create table if not exists tb_chat (" +
            "group_id TEXT," +
            "msg_id TEXT," +
            "sender_name TEXT," +
            "sender_id TEXT," +
            "sender_headimage_url TEXT," +
            "type INTEGER," +
            "content_url TEXT," +
            "send_time TEXT," +
            "voice_duration INTEGER," +
            "is_read INTEGER," +
            "voice_local_path TEXT," +
            "primary key(msg_id,group_id))";

    private static final String CREATE_TABLE_GROUP_READ_STATUES = "create table if not exists tb_group_read_status (" +
            "group_id TEXT PRIMARY KEY," +
            "unread_count INTEGER)";

    private static final String CREATE_TABLE_NOTIFICATION_MSG = "create table if not exists tb_msg_notification (" +
            "msg_id TEXT PRIMARY KEY," +
            "watch_id TEXT," +
            "type INTEGER," +
            "msg TEXT," +
            "time TEXT," +
            "data TEXT," +
            "address TEXT," +
            "is_read INTEGER," +
            "category INTEGER)";

    private static final String CREATE_TABLE_WATCH_LIST = "create table if not exists tb_watch_list(" +
            "watch_id TEXT PRIMARY KEY," +
            "nickname TEXT," +
            "headimage_url TEXT," +
            "sex INTEGER," +
            "phone TEXT," +
            "short_phone TEXT," +
            "another_phone TEXT," +
            "height TEXT," +
            "weight TEXT," +
            "birthday TEXT," +
            "relation TEXT," +
            "is_admin INTEGER," +
            "electric TEXT," +
            "is_online INTEGER," +
            "timestamp INTEGER," +
            "product_type TEXT," +
            "firmware_version TEXT)";

    private static final String CREATE_TABLE_WATCH_STATUS = "create table if not exists tb_watch_status(" +
            "watch_id TEXT PRIMARY KEY," +
            "accuracy INTEGER," +
            "electric INTEGER," +
            "gps_time INTEGER," +
            "timestamp INTEGER," +
            "is_online INTEGER," +
            "lat TEXT," +
            "lon TEXT," +
            "net_type TEXT," +
            "location_type INTEGER," +
            "walk_num INTEGER)";

    /**
     * data_limit_number is created here for new databases and added by onUpgrade for version-1
     * databases, so the two paths must stay in step.
     */
    private static final String CREATE_TABLE_WATCH_CONFIG = "create table if not exists tb_watch_config(" +
            "watch_id TEXT PRIMARY KEY," +
            "alert_mode INTEGER," +
            "volume INTEGER," +
            "switches TEXT," +
            "time_switch_on_enable INTEGER," +
            "time_switch_on_time INTEGER," +
            "time_switch_off_enable INTEGER," +
            "time_switch_off_time INTEGER," +
            "wifi_enable INTEGER," +
            "wifi_ssid TEXT," +
            "wifi_pwd TEXT," +
            "wifi_mac TEXT," +
            "data_limit_number INTEGER)";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every statement uses "if not exists", so running them against a database that already
        // has some of the tables does not fail.
        sqLiteDatabase.execSQL(CREATE_TABLE_CHAT_MSG);
        sqLiteDatabase.execSQL(CREATE_TABLE_GROUP_READ_STATUES);
        sqLiteDatabase.execSQL(CREATE_TABLE_NOTIFICATION_MSG);
        sqLiteDatabase.execSQL(CREATE_TABLE_WATCH_LIST);
        sqLiteDatabase.execSQL(CREATE_TABLE_WATCH_STATUS);
        sqLiteDatabase.execSQL(CREATE_TABLE_WATCH_CONFIG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only an oldVersion of 1 changes anything; the column is added without a default, so
        // existing rows hold NULL in it.
        if(oldVersion == 1 ){
            String upgradeStr = "alter table tb_watch_config add data_limit_number INTEGER";
            sqLiteDatabase.execSQL(upgradeStr);
        }
    }
}
