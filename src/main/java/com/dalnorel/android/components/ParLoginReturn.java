/*
 * Holds a numeric code plus msg and ver strings, defaulting to 0 and empty strings.
 */
package com.dalnorel.android.components;

public class ParLoginReturn {
    public Integer code = 0;
    public String msg = "";
    public String ver = "";
}
