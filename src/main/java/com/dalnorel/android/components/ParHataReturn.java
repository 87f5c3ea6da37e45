/*
 * Holds a numeric CODE and a DESC string, defaulting to 0 and an empty string.
 */
package com.dalnorel.android.components;

public class ParHataReturn {
	public Integer CODE = 0;
	public String DESC = "";
}
