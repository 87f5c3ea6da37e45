package com.dalnorel.sisoris.utils;

import java.io.Serializable;

/**
 * Fields stay zero until set; Utils.currentDatetime stores month zero-based, as Calendar does.
 */
public class DateTimeModel implements Serializable{
    public int year, month, day;
    public int hour, minute;
}
