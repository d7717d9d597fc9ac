/*
 * Holds one process-wide AppManager that keeps the application context, starts the networking,
 * preferences, speech, push, crash, cache and image-loading services, and hands out model objects.
 * initWithContext must run before anything that needs the context. getWatchSkinModel and
 * getDataBase pass the stored context on, and they receive null if called earlier. Each model
 * getter builds its object on first call and returns that same instance afterwards. The database
 * instead is rebuilt whenever the current user's id changes.
 */
package com.obsalin.watch2.Iflytek.Framework;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.pushclient.PushManager;
import com.obsalin.watch2.Iflytek.Model.Call.CallModel;
import com.obsalin.watch2.Iflytek.Model.Chat.ChatModel;
import com.obsalin.watch2.Iflytek.Model.Contacts.ContactsModel;
import com.obsalin.watch2.Iflytek.Model.Map.MapModel;
import com.obsalin.watch2.Iflytek.Model.Msg.MsgModel;
import com.obsalin.watch2.Iflytek.Model.Schedule.ScheduleModel;
import com.obsalin.watch2.Iflytek.Model.Shared.BaseDataBase;
import com.obsalin.watch2.Iflytek.Model.Shared.SharedModel;
import com.obsalin.watch2.Iflytek.Model.Stat.StatModel;
import com.obsalin.watch2.Iflytek.Model.Study.StudyModel;
import com.obsalin.watch2.Iflytek.Model.User.UserModel;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchConfigAndStatusModel;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchManagerModel;
import com.obsalin.watch2.Iflytek.Model.WatchSkin.WatchSkinModel;
import com.obsalin.watch2.Iflytek.OurUtility.OurCacheManager.OurCacheManager;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurGlideUrlLoader;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurOkHttp;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequestManager;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.io.InputStream;

public class AppManager {

    //---------------- Singleton ----------------

    private static AppManager sAppManager = null;
    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static AppManager getInstance() {
        if (sAppManager == null) {
            sAppManager = new AppManager();
        }
        return sAppManager;
    }

    /**
     * Stays null until initWithContext stores it.
     */
    private Context context = null;
    public Context getContext() {
        return this.context;
    }

    /**
     * Order matters here. The HTTP client is initialised before its timeouts are configured. The
     * preference store is initialised before any ResRequest reads its stored timeout.
     */
    public void initWithContext(Context context) {
        this.context = context;
        //Manager init
        OurOkHttp.init(this.context);
        // Sets three timeouts of 150 s each (setHttpConfig takes seconds). This is the same default,
        // 150000 ms, that ResRequest uses when no stored timeout exists.
        OurOkHttp.setHttpConfig(150L, 150L, 150L);
        SharedPreferenceUtil.init(this.context);
        // Registers the speech SDK with its application id in the form "appid=<id>".
        SpeechUtility.createUtility(context, "appid=YOUR_SPEECH_APP_ID");
        PushManager.startWork(context, "YOUR_PUSH_APP_ID");
        CrashHandler.getInstance().init(context);
        OurCacheManager.init();
        // Makes Glide load every GlideUrl model into an InputStream through OurGlideUrlLoader, so
        // image requests go through this app's loader rather than Glide's default.
        Glide.get(context).register(GlideUrl.class, InputStream.class, new OurGlideUrlLoader.Factory());
    }

    //各模块管理对象
    private OurRequestManager ourRequestManager;
    private UserModel userModel = null;
    private SharedModel sharedModel = null;
    private ScheduleModel scheduleModel = null;
    private WatchConfigAndStatusModel watchConfigAndStatusModel = null;
    private ContactsModel contactsModel = null;
    private WatchManagerModel watchManagerModel = null;
    private StatModel statModel = null;
    private CallModel callModel = null;
    private MsgModel msgModel = null;
    private MapModel mapModel = null;
    private ChatModel chatModel;
    private StudyModel studyModel;
    private WatchSkinModel watchSkinModel = null;

    //仅提供一个OurRequestManager对象
    public OurRequestManager getOurRequestManager() {
        // Creates a single OurRequestManager on first use and shares it from then on.
        if (this.ourRequestManager == null)
            this.ourRequestManager = new OurRequestManager();
        return ourRequestManager;
    }

    public UserModel getUserModel() {
        if (this.userModel == null)
            this.userModel = new UserModel();
        return this.userModel;
    }

    /**
     * Returns the cached SharedModel even though the getter is named for config state.
     */
    public SharedModel getConfigState() {
        if (this.sharedModel == null)
            this.sharedModel = new SharedModel();
        return sharedModel;
    }

    public ScheduleModel getScheduleModel() {
        if (this.scheduleModel == null)
            this.scheduleModel = new ScheduleModel();
        return this.scheduleModel;
    }

    public WatchConfigAndStatusModel getWatchConfigAndStatusModel() {
        if (this.watchConfigAndStatusModel == null)
            this.watchConfigAndStatusModel = new WatchConfigAndStatusModel();
        return this.watchConfigAndStatusModel;
    }

    public ContactsModel getContactsModel() {
        if (this.contactsModel == null)
            this.contactsModel = new ContactsModel();
        return this.contactsModel;
    }

    public WatchManagerModel getWatchManagerModel() {
        if (this.watchManagerModel == null)
            this.watchManagerModel = new WatchManagerModel();
        return this.watchManagerModel;
    }

    public StatModel getStatModel() {
        if (this.statModel == null) {
            this.statModel = new StatModel();
        }
        return statModel;
    }

    public CallModel getCallModel() {
        if (this.callModel == null) {
            this.callModel = new CallModel();
        }
        return callModel;
    }

    public MsgModel getMsgModel() {
        if (this.msgModel == null) {
            this.msgModel = new MsgModel();
        }
        return msgModel;
    }

    public MapModel getMapModel() {
        if (this.mapModel == null) {
            this.mapModel = new MapModel();
        }
        return mapModel;
    }

    public ChatModel getChatModel() {
        if (this.chatModel == null) {
            this.chatModel = new ChatModel();
        }
        return chatModel;
    }

    public StudyModel getStudyModel() {
        if (this.studyModel == null) {
            this.studyModel = new StudyModel();
        }
        return studyModel;
    }

    /**
     * Cached database for one user id; getDataBase replaces it when that id no longer matches.
     */
    private BaseDataBase dataBase;
    public BaseDataBase getDataBase() {
        // Requires getCurrentUserInfo to return an object; only the id it holds may be null.
        String userId = getUserModel().getCurrentUserInfo().getId();
        // A new database is built when none exists yet, when the id is null, or when the id
        // differs from the cached one. For example, a cache built for id "a" is replaced when the
        // current id is "b". A null id builds a fresh instance on every call.
        if (dataBase == null || userId == null || !userId.equals(dataBase.getUserId()))
        {
            dataBase = new BaseDataBase(this.getContext(), userId);
        }
        return dataBase;
    }

    public WatchSkinModel getWatchSkinModel() {
        // Receives the context at creation and keeps that instance. If this first runs before
        // initWithContext, the cached model holds a null context.
        if (this.watchSkinModel == null)
            this.watchSkinModel = new WatchSkinModel(this.context);
        return watchSkinModel;
    }

}
