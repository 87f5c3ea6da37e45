/*
 * Declares two callbacks: one receives an activity and a dataset, the other a dataset.
 */
package com.dalnorel.android.components;

import android.app.Activity;

public interface SorguResult {
	public void onResultExecution(SMDataSet dataset);
	public void onBeforeExecution(Activity act,SMDataSet dataset);
}
