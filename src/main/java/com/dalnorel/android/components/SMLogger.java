package com.dalnorel.android.components;

import android.util.Log;

/**
 * Writes an error to logcat and as a line of LogSingleton's day file.
 */
public class SMLogger {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		LogSingleton.getInstance().writeLogFile(tag + ": " + msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
		LogSingleton.getInstance().writeLogFile(tag + ": " + msg + " " + Log.getStackTraceString(tr));
	}
}
