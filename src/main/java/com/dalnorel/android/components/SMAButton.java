/*
 * Plays a click animation on a wrapped button and reports its end and repeats to a ButtonListener,
 * swapping the background while it runs. A click starts clickanim. onAnimationStart applies the
 * after-click drawable, and onAnimationEnd restores the before-click drawable and then calls the
 * listener.
 */
package com.dalnorel.android.components;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

public class SMAButton implements Animation.AnimationListener, View.OnClickListener
{
    private Animation clickanim;
    private Button component;

    private ButtonListener listener;
    /**
     * Drawable resource ids. 0 means none was set, and the background is then left as it is.
     */
    private int beforeclick = 0, afterclick = 0;

    public SMAButton(Button btn, ButtonListener parentlistener, int resourceid)
    {
	this.component = btn;
	this.listener = parentlistener;
	clickanim = AnimationUtils.loadAnimation(this.component.getContext(), resourceid);
	clickanim.setAnimationListener(this);
	this.component.setOnClickListener(this);
    }

    public void setAnimDrawables(int beforeresourceid, int afterresourceid)
    {
	beforeclick = beforeresourceid;
	afterclick = afterresourceid;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
	if (beforeclick != 0)
	    component.setBackgroundResource(beforeclick);
	listener.onAnimationEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
	listener.onAnimationRepeat();
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
	if (afterclick != 0)
	    component.setBackgroundResource(afterclick);
    }

    @Override
    public void onClick(View v)
    {
	v.startAnimation(clickanim);
    }

    public Button getBaseButton()
    {
	return this.component;
    }

}
