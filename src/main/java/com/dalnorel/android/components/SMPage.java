/*
 * Base activity whose final lifecycle methods call the subclass hooks init, load and pause; init
 * runs after the title bar is removed, and requestWindowFeature must precede setContentView, so
 * layouts belong in init.
 */
package com.dalnorel.android.components;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public abstract class SMPage extends Activity
{

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    @Override
    protected final void onStart()
    {
        super.onStart();
        load();
    }

    @Override
    protected final void onPause()
    {
        super.onPause();
        pause();
    }

    public abstract void init();

    public abstract void load();

    public abstract void pause();
}
