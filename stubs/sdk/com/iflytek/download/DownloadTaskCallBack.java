// Stand-in for the download SDK's callback.
package com.iflytek.download;

public interface DownloadTaskCallBack {
    void onStatusChanged(DownloadObserverInfo info);

    void onAdded(DownloadObserverInfo info);

    void onRemoved(DownloadObserverInfo info);

    void onProgress(DownloadObserverInfo info);
}
