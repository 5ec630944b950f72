/*
 * Appends a timestamp and the stack trace of each uncaught exception to crash.log in the app's
 * files directory, then hands the exception to the handler it chained to. Constructing one makes
 * it the process-wide default, so the newest instance is the one that runs.
 */
package com.taltanix.daijia.consumer.saclient.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 崩溃记录: 把未捕获的异常写入应用files目录下的crash.log, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 每个Activity都会新建一个, 只接在最初的处理器之后, 一次崩溃只写一次
        mDefaultHandler = current instanceof CrashHandler ? ((CrashHandler) current).mDefaultHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // The true flag opens in append mode, so earlier crashes stay in the file.
        try (FileWriter out = new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true)) {
            out.write(new Date() + "\n" + trace + "\n");
        } catch (IOException e) {
            Log.e("CrashHandler", "crash.log not written", e);
        }
        // With no earlier handler, nothing else runs after logging.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
