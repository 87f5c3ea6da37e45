/*
 * Writes timestamped lines to a per-day log file and trims the log folder when it holds too many
 * files. The single shared instance is built during class loading: its constructor resolves the
 * "dalnorel" root, creates "logs" and prunes it, and it stores the root in the static CACHE_DIR.
 * writeLogFile then builds every file path from that CACHE_DIR.
 */
package com.dalnorel.android.components;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Appends lines to one log file per day under "dalnorel/logs". The static instance is built when the
 * class loads, so directory setup and pruning normally run once per process.
 */
public class LogSingleton {
    private static final String TAG = "PMI::LogSingleton";

    /**
     * Declared before instance, so its "" initializer runs first and the constructor's assignment
     * is the one that stays. Swapping the two lines would reset the path after construction.
     */
    private static String CACHE_DIR = "";

    private static final LogSingleton instance = new LogSingleton();

    /**
     * A compile-time constant, so it already holds 10 when the constructor runs during static
     * initialization, even though it is declared after instance.
     */
    private static final int LOG_SIZE = 10;


    public LogSingleton() {
        String logName;
        File rootdir;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

        logName = df.format(c.getTime());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
            rootdir = new File(Environment.getExternalStorageDirectory(), "dalnorel");
            if (!rootdir.exists()) {
                rootdir.mkdir();
                rootdir.mkdirs();
            }
        } else {
            rootdir = new File("/mnt/sdcard/", "dalnorel");
            if (!rootdir.exists()) {
                rootdir.mkdir();
                rootdir.mkdirs();
            }
        }
        CACHE_DIR = rootdir.getAbsolutePath();
        File logdir = new File(CACHE_DIR, "logs");
        if (!logdir.exists()) {
            logdir.mkdir();
            logdir.mkdirs();
        }
        // Pruning only starts above 10 files. With 11 files present, every file except today's
        // "log_dd.MM.yyyy.log" is deleted.
        int length = logdir.isDirectory() ? logdir.listFiles().length : 0;
        if (length > LOG_SIZE)
            for (File f : logdir.listFiles()) {
                if (!f.getName().equals("log_" + logName + ".log"))
                    f.delete();
            }
    }

    /**
     * Synchronized, so concurrent callers each write a whole line. The date is taken on every
     * call, so writes after midnight go to the next day's file. Each call opens, appends to and
     * closes the file.
     */
    public synchronized void writeLogFile(String log) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat hf = new SimpleDateFormat("HH:mm:ss.S");
        String logName = df.format(c.getTime());
        // A line reads "dd.MM.yyyy HH:mm:ss.S" followed by the message.
        String text = logName + " " + hf.format(c.getTime()) + " " + log;
        File cacheFile = new File(CACHE_DIR + "/logs/log_" + logName + ".log");
        try {
            if (!cacheFile.exists()) {
                // Recreates "dalnorel" and "logs" in case they were removed after construction.
                cacheFile.getParentFile().getParentFile().mkdirs();
                cacheFile.getParentFile().mkdirs();
                cacheFile.createNewFile();
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(cacheFile.getAbsolutePath(), true));
            bw.write(text);
            bw.newLine();
            bw.close();
        } catch (Exception e) {
            // Failures only reach logcat, and the caller never sees them.
            Log.e(TAG, "Log alınırken Hata Olustu", e);
        }
    }

    public static LogSingleton getInstance() {
        return instance;
    }

    public String getCACHE_DIR() {
        return CACHE_DIR;
    }

}
