/*
 * Records uncaught exceptions: init installs the one shared instance as the process-wide default
 * handler and keeps whichever handler was set before. Each crash appends a timestamp, the thread
 * name and the stack trace to crash.log in the app's files directory, then goes on to the kept
 * handler if there was one.
 */
package com.lannolix.kailemarket.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 错误日志收集：未捕获的异常写入 crash.log，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mLogFile;
    private boolean mInstalled;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mLogFile = new File(context.getFilesDir(), "crash.log");
        // The flag makes repeated init calls only refresh the log path; a second install would
        // store this object as its own previous handler and recurse on every crash.
        if (!mInstalled) {
            mInstalled = true;
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(mLogFile, true))) {
            writer.println(DataTools.getDate2String() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            TLog.error("crash log: " + e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
