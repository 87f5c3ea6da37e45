/*
 * Holds a single string field, prString, which starts empty.
 */
package com.dalnorel.android.components;

public class ParSession {
	public String prString = "";
}
