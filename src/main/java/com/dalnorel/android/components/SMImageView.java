/*
 * Wraps one ImageView, found in an activity, passed in or newly created, and loads a picture into
 * it by storing the URL as the view's tag before queueing the view on the shared SMImageLoader.
 */
package com.dalnorel.android.components;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public class SMImageView {

	public ImageView component=null;
	
	
	public SMImageView(Activity a,int resourceid)
	{
		component= (ImageView)a.findViewById(resourceid);	
	}

	public SMImageView(Activity a,ImageView v)
	{
		component= v;	
	}
	
	public SMImageView(Context a)
	{
		component= new ImageView(a);	
	}
	
	public void loadImage2(String url)
	{
		component.setTag(url);
		SMImageLoader.getInstance().loadImage(component);
	}
	
	public void loadImage(String imgurl)
	{
		component.setTag(imgurl);
		SMImageLoader.getInstance().loadImage(component);

	}
	
	public void setBackgroundImage(int resourceid)
	{
		component.setBackgroundResource(resourceid);
	}
	
	public String getUsernameURL(){
		return null;
		
	}
	
}
