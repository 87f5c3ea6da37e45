/*
 * Base activity that keeps every live instance on a static stack and routes uncaught exceptions to
 * a handler that logs the crash and relaunches the app. Static helpers end the session and finish
 * all activities (exit), or restart from the launch activity (restart). sessionOut shows a single
 * logout dialog whose OK button calls restart.
 */
package com.dalnorel.android.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Stack;

/**
 * Each instance pushes itself onto the shared stack and becomes the process-wide default uncaught
 * exception handler. The last one constructed is the handler, and a destroyed one leaves the stack
 * and hands the handler back.
 */
public class SMActivity extends Activity implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "PMI::SMActivity";
    private static AlertDialog alertdialog;
    public static Stack<SMActivity> activities = new Stack<SMActivity>();
    /**
     * The handler in place before any SMActivity took over. It is only captured when the current
     * handler is not an SMActivity, so it never holds one of them.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    public SMActivity() {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof SMActivity)) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        activities.push(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // remove rather than pop, because the destroyed activity need not be on top.
        activities.remove(this);
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            // If another SMActivity already holds the handler, nothing changes here.
            Thread.setDefaultUncaughtExceptionHandler(activities.isEmpty() ? defaultHandler : activities.peek());
        }
        super.onDestroy();
    }

    public static void exit() {
        SMSoap.clearSession();
        while (!activities.isEmpty()) {
            SMActivity act = activities.pop();
            act.finish();
        }
    }

    /**
     * Expects the logout dialog to exist, because it cancels it. Activities are popped top to
     * bottom. The last one popped starts the launch activity with CLEAR_TOP before finishing, so a
     * fresh start screen replaces the stack.
     */
    public static void restart() {
        SMSoap.clearSession();
        alertdialog.cancel();
        alertdialog = null;
        while (!activities.isEmpty()) {
            SMActivity act = activities.pop();
            if (activities.isEmpty()) {
                PackageManager pm = act.getPackageManager();
                Intent mStartActivity = pm.getLaunchIntentForPackage(act.getPackageName());
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                act.startActivity(mStartActivity);
            }
            act.finish();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logs the crash, relaunches the app's entry activity, finishes this activity and ends the
        // process, whose main looper the crash has stopped.
        SMLogger.e(TAG, "PMI Çalışmayı durdurdu.", ex);
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        super.finish();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public SMActivity returnTopActivity() {
        return activities.peek();
    }

    public static void sessionOut(final Activity act) {
        // alertdialog stays set until restart clears it, so repeated session timeouts show only
        // one dialog.
        if (alertdialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setPositiveButton(act.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    restart();
                }
            });
            builder.setTitle("Uyarı");
            builder.setMessage("Sistemden Logout Olundu.");
            alertdialog = builder.create();
            alertdialog.show();
        }
    }

}
