/*
 * Tracks a remote-camera state for each watch and builds the album's photo requests (take a photo,
 * sync the photo list, delete photos), each queued on the app's request manager with a completion
 * callback that first runs handleResponse. A photo request moves state only through setState and
 * markWaiting: takePhoto sends the request, a resCode of 10000 marks the watch Waiting and starts
 * a 6-second timeout, and later Success, Fail or TimeOut results go through setState. The shared
 * stateMap, timeoutMap and handler hold that per-watch state. The last three methods look up, load
 * and copy photo files for the local cache, with paths stored through the photo cache model.
 */
package com.obsalin.watch2.Iflytek.Model.Album;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.g_2;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.HttpTask;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.RequestCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AlbumModel extends BaseModel
{
    /**
     * Emits a state only when setState changes the currently selected watch; state changes for
     * other watches are stored but not emitted.
     */
    public rx.e.a<REMOTE_CAMERA_STATE> stateSubject = rx.e.a.b();
    public rx.e.a<Integer> indexSubject = rx.e.a.b();

    /**
     * Watches with no entry read as Ready through getState, so the map only needs entries once a
     * request has been made.
     */
    private Map<String, REMOTE_CAMERA_STATE> stateMap = new HashMap<>();

    public enum REMOTE_CAMERA_STATE
    {
        Ready,
        Waiting,
        Success,
        Fail,
        TimeOut
    }

    /**
     * Created without a Looper argument, so it binds to the creating thread's Looper and the
     * timeout runnables run on that thread.
     */
    private Handler handler = new Handler();
    // Each watch's pending timeout, so that a new wait cancels the one an earlier wait posted.
    private Map<String, Runnable> timeoutMap = new HashMap<>();

    /**
     * Puts the watch into Waiting directly, because setState would refuse that change unless the
     * watch were already Waiting.
     */
    public void markWaiting(final String watchId)
    {
        stateMap.put(watchId, REMOTE_CAMERA_STATE.Waiting);

        // 6秒后若仍在等待，则标记为超时
        handler.removeCallbacks(timeoutMap.get(watchId));
        Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    setState(watchId, REMOTE_CAMERA_STATE.TimeOut);
                }
            };
        timeoutMap.put(watchId, timeout);
        // The timeout only lands if the watch is still Waiting; if Success arrives at 3 s, the
        // TimeOut at 6 s is dropped by setState's check.
        handler.postDelayed(timeout, 6000L);
    }

    /**
     * Success is always stored; any other state is stored only while the watch is Waiting, so
     * Fail, TimeOut or Ready cannot overwrite a finished result.
     */
    public void setState(String watchId, REMOTE_CAMERA_STATE state)
    {
        if (state == REMOTE_CAMERA_STATE.Success
                || getState(watchId) == REMOTE_CAMERA_STATE.Waiting)
        {
            stateMap.put(watchId, state);

            if (watchId.equals(AppManager.getInstance().getWatchModel().getCurrentWatchId()))
            {
                stateSubject.onNext(state);
            }
        }
    }

    /**
     * Reads the stored state, or Ready for a watch that has none.
     */
    public REMOTE_CAMERA_STATE getState(String watchId)
    {
        if (stateMap.containsKey(watchId))
        {
            return stateMap.get(watchId);
        }
        else
        {
            return REMOTE_CAMERA_STATE.Ready;
        }
    }

    /**
     * Fills the caller's task and queues it; the resulting state arrives later through
     * stateSubject rather than a return value.
     */
    public void takePhoto(final HttpTask task, final String watchId)
    {
        // This reset only takes effect if the watch is currently Waiting, because of setState's
        // rule; a watch in Success or Fail keeps that state until the request succeeds.
        setState(watchId, REMOTE_CAMERA_STATE.Ready);

        task.url = "https://watch-api.example/watch/photograph";
        task.params = new HashMap<String, String>();
        task.params.put("watchid", watchId);
        task.params.put("parg", "");

        task.requestMethod = OurRequest.ResRequestMethod.Post;

        // 添加网络请求完成时的回调方法
        task.callbacks.add(new RequestCallback() {
            @Override
            public void onFinished() {
                handleResponse(task);
                // Only this result code starts the wait; on any other code the state is left as it
                // was.
                if (task.resCode == 10000)
                {
                    markWaiting(watchId);
                }
            }
        });

        AppManager.getInstance().getRequestManager().addRequest(task);
    }

    /**
     * Requests a page of photos; the parsed list is left in task.resultMap under "photo_list" for
     * the task's later callbacks.
     */
    public void syncPics(final HttpTask task, final String watchId, final int type, final long startId, int count)
    {
        task.url = "https://watch-api.example/watch/pic_sync";
        task.params = new HashMap<String, String>();
        task.params.put("watchid", watchId);
        task.params.put("type", String.valueOf(type));
        task.params.put("start_id", String.valueOf(startId));
        task.params.put("count", String.valueOf(count));

        task.requestMethod = OurRequest.ResRequestMethod.Get;

        // 添加网络请求完成时的回调方法
        task.callbacks.add(new RequestCallback() {
            @Override
            public void onFinished() {
                handleResponse(task);
                if (task.resCode == 10000)
                {
                    JSONObject dataObject = JSON.parseObject(task.resBody);
                    List<PhotoInfo> photoList = new ArrayList<>();

                    JSONArray photoArray = dataObject.getJSONArray("pics");
                    // A missing or empty "pics" array still stores an empty list, so readers of
                    // resultMap get a list whenever the code was 10000.
                    if (photoArray != null && !photoArray.isEmpty())
                    {
                        for(int i=0; i<photoArray.size(); i++)
                        {
                            JSONObject photoObject = photoArray.getJSONObject(i);
                            PhotoInfo photoInfo = new PhotoInfo(photoObject);
                            photoList.add(photoInfo);
                        }
                    }

                    task.resultMap.put("photo_list", photoList);
                }
            }
        });

        AppManager.getInstance().getRequestManager().addRequest(task);
    }

    public void deletePics(final HttpTask task, final String watchId, final List<Long> deleteIds)
    {
        task.url = "https://watch-api.example/watch/pic_del";
        task.params = new HashMap<String, String>();
        task.params.put("watchid", watchId);

        // With no ids, the task gets its url and params but is never queued and gets no callback,
        // so nothing is sent.
        if (deleteIds == null || deleteIds.size() <= 0) return;

        String strIds = "";
        for (Long id : deleteIds)
        {
            strIds += id + ",";
        }

        // Drops the trailing comma; for ids [3, 7] the loop builds "3,7," and this leaves "3,7".
        if (strIds.endsWith(",")) strIds = strIds.substring(0, strIds.length() - 1);
        task.params.put("ids", strIds);

        task.requestMethod = OurRequest.ResRequestMethod.Post;

        task.callbacks.add(new RequestCallback() {
            @Override
            public void onFinished() {
                handleResponse(task);
                if (task.resCode == 10000)
                {
                }
            }
        });

        AppManager.getInstance().getRequestManager().addRequest(task);
    }

    /**
     * Returns "" when the cache has no path for this photo or the file at that path no longer
     * exists, so callers can treat "" as not cached.
     */
    public String getLocalPhotoPath(String watchId, String picId)
    {
        String path = AppManager.getInstance().getPhotoCacheModel().getPhotoPath(watchId, picId);
        if (TextUtils.isEmpty(path) || !new File(path).exists())
        {
            return "";
        }

        return path;
    }

    /**
     * Blocks until get() returns, so it should not be called on the main thread; any exception
     * gives null.
     */
    public File loadPhotoFile(Context context, String path)
    {
        try
        {
            return (File) g_2.b(context)
                    .a(path)
                    .c(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        }
        catch (Exception e)
        {
        }

        return null;
    }

    /**
     * Copies srcFile into the app's external files dir under "photo/<watchId>" and records the
     * copy's path for this watch and photo id.
     */
    public void savePhotoToCache(Context context, String watchId, String picId, File srcFile)
    {
        try
        {
            File folder = new File(context.getExternalFilesDir(null), "photo/" + watchId);
            if (!folder.exists())
            {
                folder.mkdirs();
            }

            // A fresh random name each time, so saving the same picId twice makes a second file
            // and the cache then points at the newer one.
            String photoName = UUID.randomUUID().toString() + ".jpg";
            File photoFile = new File(folder, photoName);

            InputStream inStream = new FileInputStream(srcFile);
            FileOutputStream outStream = new FileOutputStream(photoFile);

            byte[] buf = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buf)) != -1)
            {
                outStream.write(buf, 0, len);
            }

            inStream.close();
            outStream.close();

            // Reached only after the whole copy succeeds; if any step throws, the trace is printed
            // and no path is recorded.
            AppManager.getInstance().getPhotoCacheModel().savePhotoPath(watchId, picId, photoFile.getPath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
