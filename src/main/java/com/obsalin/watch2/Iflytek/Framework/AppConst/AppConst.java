/*
 * Builds the app's storage paths once, when the class is first loaded, all under a watch2 folder
 * on external storage.
 */
package com.obsalin.watch2.Iflytek.Framework.AppConst;

import android.os.Environment;

/**
 * 本地文件目录
 */
public class AppConst {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/watch2";
    // 下载的安装包
    public static final String APK_PATH = ROOT_PATH + "/apk/";
    // 聊天语音的录音与下载，以 / 结尾（文件名直接接在后面）
    public static final String Chat_Msg_TempPath = ROOT_PATH + "/chat/";
    // 头像裁剪等图片缓存
    public static final String IMAGE_CACHE_PATH = ROOT_PATH + "/image/";
}
