/*
 * Holds a day, month and year split out of a Date and renders them as text; setDate must run
 * before the getters or dateDisplay, which otherwise report zeros.
 */
package com.dalnorel.android.components;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMDateEdit extends Activity {
		 
	    private int mYear;
	    private int mMonth;
	    private int mDay;
	
	    static final int DATE_DIALOG_ID = 0;
	
	    /**
	     * Each part is read by formatting in the default time zone; any failure, such as a null
	     * date, resets all three parts to 0.
	     */
	    public void setDate(Date paramDate)
	    {
	    	try
	    	{
	    		mYear = setYear(paramDate);
	    		mMonth = setMonth(paramDate);
	    		mDay = setDay(paramDate);
	
	    	}catch(Exception Ex)
	    	{
	    		mYear = 0;
	    		mMonth = 0;
	    		mDay = 0;
	    	}
	    }
	    
	    
	    public int setDay(Date paramDate)
	    {
	    	return Integer.parseInt(new SimpleDateFormat("dd").format(paramDate));    			    	
	    }
	    
	    
	    public int setMonth(Date paramDate)
	    {
	    	// MM is one-based, so a March date gives 3.
	    	return Integer.parseInt(new SimpleDateFormat("MM").format(paramDate));    			    	
	    }
	  
	    
	    public int setYear(Date paramDate)
	    {
	    	return Integer.parseInt(new SimpleDateFormat("yyyy").format(paramDate));    			    	
	    }
	    
	    public int getDay()
	    {
	    	return mDay;
	    }
	    
	    public int getMonth()
	    {
	    	return mMonth;
	    }

	    
	    public int getYear()
	    {
	    	return mYear;
	    }

	    public String dateDisplay()
	    {
	    	// Parts are not zero-padded, so 5 March 2024 shows as 5/3/2024.
	    	return mDay + "/" + mMonth + "/" + mYear;
	    }
	    
	    public String dateDisplay(boolean paramDiff6Month)
	    {
	    	return mDay + "." + mMonth + "." + mYear;
	    }
	   

	    // Difference in calendar years between the end date and the start date
	    public int substractDates(Date endDate, Date startDate)
	    {
	    	
	    	// Month and day are ignored, so 31 Dec 2023 to 1 Jan 2024 gives 1.
	    	return endDate.getYear()-startDate.getYear();
	    }	    
}
