/*
 * Wraps a TextView found in an activity layout and forwards text, colour, visibility and scale
 * settings to it.
 */
package com.dalnorel.android.components;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.widget.TextView;

import java.util.Date;

public class SMLabel {
	public TextView component=null;
	
	public SMLabel(Activity a,int resourceid)
	{
		component= (TextView)a.findViewById(resourceid);	
	}
	
	public void setLabel(String label)
	{
		component.setText(label);	
	}
	
	public String getLabel()
	{
		return component.getText().toString();	
	}
	
		
	public void setLabelColor(ColorStateList paramColor)
	{
		component.setTextColor(paramColor);
	}
	
	public void setVisible(Integer x)
	{
		component.setVisibility(x);	
	}
		
	public void setLabelSize(Integer paramSize)
	{
		// setTextScaleX stretches glyphs horizontally, so 2 makes letters twice as wide without
		// changing the font size.
		component.setTextScaleX(paramSize);
	}
	
	
	public void setLabel(Date paramDate)
	{
		SMDateEdit sed=new SMDateEdit();
		sed.setDate(paramDate);
		// A null date leaves every part 0, giving 0/0/0.
		component.setText(sed.dateDisplay());
	}
}
