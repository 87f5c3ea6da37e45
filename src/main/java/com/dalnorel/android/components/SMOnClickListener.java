/*
 * Callback receiving the SMBaseComponent passed to onClick when notified.
 */
package com.dalnorel.android.components;

public interface SMOnClickListener {
	void onClick(SMBaseComponent component);
}
