/*
 * Callback receiving the SMDataSet passed to onDataChange when notified.
 */
package com.dalnorel.android.components;

public interface SMDataChangeListener {
    void onDataChange(SMDataSet oSMDataSet);
}
