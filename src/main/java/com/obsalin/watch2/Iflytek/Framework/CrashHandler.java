/*
 * Records uncaught exceptions in a log file and then passes them on. getInstance hands out one
 * shared handler. init installs it as the process-wide default and remembers the handler it
 * displaced. uncaughtException appends a timestamped entry with the thread name and stack trace,
 * then calls that remembered handler.
 */
package com.obsalin.watch2.Iflytek.Framework;

import android.content.Context;
import android.util.Log;

import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常处理：把崩溃信息写入 ROOT_PATH/crash.log，再交给系统原来的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The check stops a second init call from storing this handler as its own predecessor,
        // which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(AppConst.ROOT_PATH);
        dir.mkdirs();
        // The true flag opens the log in append mode, so each crash is added after earlier
        // entries; try-with-resources closes the writer even when printing fails.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true))) {
            writer.println(System.currentTimeMillis() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e("CrashHandler", "write crash log fail", e);
        }
        // When no handler was installed before init, nothing more happens once the log has been
        // written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
