/*
 * Describes one remote resource item from the server (its type, id, size, duration, URI and
 * creation time) together with download state, cache path and playing flag. The JSON constructor
 * parses the server fields and resets those local fields; getDownloadFileUrl builds the download
 * address from the URI and the current user's token.
 */
package com.obsalin.watch2.Iflytek.Model.Remote;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoteResInfo implements Serializable
{
    /**
     * Values stored in resType, read from the JSON "type" field.
     */
    public static final int REMOTE_RES_TYPE_REMOTE_CAMERA = 1;
    public static final int REMOTE_RES_TYPE_WATCH_ALBUM = 2;
    public static final int REMOTE_RES_TYPE_REMOTE_VOICE = 3;
    public static final int REMOTE_RES_TYPE_REMOTE_VIDEO = 4;

    /**
     * Values for downloadState; the JSON constructor starts every item at READY.
     */
    public static final int REMOTE_RECORD_DOWNLOAD_STATE_READY = 10;
    public static final int REMOTE_RECORD_DOWNLOAD_STATE_DOWNLOADING = 11;
    public static final int REMOTE_RECORD_DOWNLOAD_STATE_SUCCESS = 12;
    public static final int REMOTE_RECORD_DOWNLOAD_STATE_FAILED = 13;

    private static final long serialVersionUID = -4473315979528109408L;

    private int resType;
    private long id;
    private long size;
    private int duration;
    private String uri = "";
    private Date createTime = new Date();

    private int downloadState;
    private String cacheFilePath = "";

    private boolean isPlaying = false;

    public RemoteResInfo()
    {
    }

    /**
     * Reads the server fields, then resets download state, cache path and playing flag.
     */
    public RemoteResInfo(JSONObject dataObject)
    {
        setId(dataObject.getLong("id"));
        setUri(dataObject.getString("uri"));
        setSize(dataObject.getLong("size"));
        // getIntValue gives 0 when the key is absent, so a missing duration or type becomes 0.
        setDuration(dataObject.getIntValue("duration"));
        setResType(dataObject.getIntValue("type"));

        // Parsed in the device's default time zone; if "create_time" is missing or does not match,
        // the exception is printed and the creation time stays at the moment of parsing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date createTime = new Date();
        try
        {
            createTime = sdf.parse(dataObject.getString("create_time"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        setCreateTime(createTime);
        setDownloadState(REMOTE_RECORD_DOWNLOAD_STATE_READY);
        setCacheFilePath("");

        setPlaying(false);
    }

    public int getResType()
    {
        return resType;
    }

    public void setResType(int resType)
    {
        this.resType = resType;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    public int getDownloadState()
    {
        return downloadState;
    }

    public void setDownloadState(int downloadState)
    {
        this.downloadState = downloadState;
    }

    public String getCacheFilePath()
    {
        return cacheFilePath;
    }

    public void setCacheFilePath(String cacheFilePath)
    {
        this.cacheFilePath = cacheFilePath;
    }

    public boolean isPlaying()
    {
        return isPlaying;
    }

    public void setPlaying(boolean playing)
    {
        isPlaying = playing;
    }

    /**
     * Puts the URI into the file path and adds a fixed app id and the current user's token as
     * query parameters, so the URL changes whenever the logged-in user's token does.
     */
    public String getDownloadFileUrl()
    {
        return String.format("https://im.example/rest/v1/file/%1$s?appid=%2$s&token=%3$s",
                this.getUri(), "YOUR_APP_ID", AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken());
    }
}
