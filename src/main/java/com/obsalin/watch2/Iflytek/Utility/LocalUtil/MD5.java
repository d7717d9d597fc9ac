/*
 * Computes a file's MD5 as lower-case hex, reading the file in 8192-byte chunks so the whole file
 * is never held in memory.
 */
package com.obsalin.watch2.Iflytek.Utility.LocalUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件的 MD5，用于校验下载的安装包
 */
public class MD5 {

    /**
     * Lower-case hex of the file's MD5, or null when the file can't be read.
     */
    public static String getFileMd5(File file) {
        // Try-with-resources closes the stream even when reading fails.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // Only the len bytes actually read are fed in, so the last, shorter chunk is not
            // padded with stale buffer data.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two hex digits, with a leading zero and negative bytes printed
                // unsigned (-1 gives "ff"), so 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
