// Stand-in for the download SDK's task state: status 2 started, 4 finished, 5 failed.
package com.iflytek.download;

public class DownloadObserverInfo {
    private final String url;
    private final String filePath;
    private final int status;

    public DownloadObserverInfo(String url, String filePath, int status) {
        this.url = url;
        this.filePath = filePath;
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }
}
