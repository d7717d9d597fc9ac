// Stand-in for the cloud store SDK (the store is a server that can't be had here). It keeps the
// files it is given in a folder of the app's own, under a new id each, and hands them back by
// that id; callbacks come on the main thread, as the SDK's do.
package com.iflytek.cloud.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.storage.listener.TokenListener;
import com.iflytek.cloud.storage.parameters.ResponseParameters;
import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.DownloadTaskCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CloudStorage {
    private final File store;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, DownloadTaskCallBack> downloads = new HashMap<>();
    private String uploadPath = "";
    private String downloadPath = "";

    private CloudStorage(Context context) {
        store = new File(context.getFilesDir(), "cloud_storage_stub");
        store.mkdirs();
    }

    public static CloudStorage createCloudStorage(Context context, String appId) {
        return new CloudStorage(context);
    }

    /**
     * Empty in this stub, so the flag has no effect; there is no server address here for it to
     * switch.
     */
    public void setIsTestUrlString(boolean test) {
    }

    public void setUploadPath(String path) {
        uploadPath = path;
    }

    public void setDownloadPath(String path) {
        downloadPath = path;
    }

    public void getToken(Map<String, String> params, final TokenListener listener) {
        // The token is made locally from a random UUID and always delivered through onSuceess, so
        // onFailure is never called in this stub.
        final String token = UUID.randomUUID().toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuceess(token);
            }
        });
    }

    public void uploadSmallFile(Map<String, String> params, final HttpResponseListener listener) {
        final String fid = UUID.randomUUID().toString().replace("-", "");
        File src = new File(uploadPath, params.get("fileName"));
        final boolean ok = src.isFile() && src.length() > 0 && copy(src, new File(store, fid));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) listener.onSuccess(1, new ResponseParameters(fid));
                else listener.onFailed(1, 404);
            }
        });
    }

    public Object getDownloadUrl(Map<String, String> params) {
        return "stub://cloud_storage/" + params.get("fid");
    }

    public void download(Map<String, String> params, DownloadTaskCallBack callBack) {
        final String url = (String) getDownloadUrl(params);
        downloads.put(url, callBack);
        File src = new File(store, params.get("fid"));
        File dest = new File(downloadPath, params.get("fid") + ".amr");
        final boolean ok = src.isFile() && copy(src, dest);
        final String path = dest.getAbsolutePath();
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTaskCallBack cb = downloads.get(url);
                if (cb == null) return;
                cb.onStatusChanged(new DownloadObserverInfo(url, "", 2));
                cb.onStatusChanged(new DownloadObserverInfo(url, ok ? path : "", ok ? 4 : 5));
            }
        });
    }

    public void removeDownloadCallback(String url) {
        downloads.remove(url);
    }

    private static boolean copy(File from, File to) {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
