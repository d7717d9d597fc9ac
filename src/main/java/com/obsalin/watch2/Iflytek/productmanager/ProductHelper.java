/*
 * Copies the bundled asset projectCate.txt into AppConst.ROOT_PATH each time a ProductHelper is
 * built, and the constructor does all the work. A copy already there is overwritten.
 */
package com.obsalin.watch2.Iflytek.productmanager;

import android.content.Context;
import android.util.Log;

import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把应用自带的产品功能文件 projectCate.txt 复制到 ROOT_PATH，供 ProductFeaturesImpl 读取
 */
public class ProductHelper {

    public ProductHelper(Context context) {
        File dir = new File(AppConst.ROOT_PATH);
        // mkdirs returns false when the directory already exists, so its result is not checked. A
        // real failure shows up as an IOException from FileOutputStream.
        dir.mkdirs();
        try (InputStream in = context.getAssets().open("projectCate.txt");
             OutputStream out = new FileOutputStream(new File(dir, "projectCate.txt"))) {
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the asset, and a pass may fill less than 4096 bytes,
            // so only len bytes are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // The failure is only logged, and the constructor still returns normally.
            Log.e("ProductHelper", "copy projectCate.txt fail", e);
        }
    }
}
