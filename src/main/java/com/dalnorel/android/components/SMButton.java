/*
 * Wraps a Button so that it shows either a normal or a pressed/focused background and text color,
 * and forwards clicks to an SMOnClickListener. Touch and focus events choose which pair is shown.
 * setBackImage applies the normal pair at once, while the focused pair only appears on the next
 * touch or focus change.
 */
package com.dalnorel.android.components;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class SMButton extends SMBaseComponent implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnTouchListener {
	public Button component = null;

	private SMOnClickListener listener = null;
	private Integer backImage = null;
	private Integer textColor = Color.WHITE;
	private Integer focusBackImage = null;
	private Integer focusTextColor = Color.BLACK;
	/**
	 * True from a down or move event until the next event that is neither, so repeated moves do
	 * not reapply the pressed look.
	 */
	private Boolean touch = false;

	public SMButton(Activity act, int id) {
		component = (Button) act.findViewById(id);
		component.setOnFocusChangeListener(this);
		component.setOnTouchListener(this);
	}

	public SMButton(Button but, int id) {
		component = but;
		component.setOnFocusChangeListener(this);
		component.setOnTouchListener(this);
	}

	public void setVisible(int id) {
		component.setVisibility(id);
	}

	public void setText(CharSequence text) {
		component.setText(text);
	}

	/**
	 * The click listener is only attached here, so onClick never runs before a listener is set.
	 */
	public void setOnClickListener(SMOnClickListener listener) {
		this.listener = listener;
		component.setOnClickListener(this);
	}

	/**
	 * Keeps the current text color, which is white unless a two-argument call changed it.
	 */
	public void setBackImage(Integer backimage) {
		this.backImage = backimage;
		component.setBackgroundResource(backimage);
		component.setTextColor(textColor);
	}

	public void setFocusBackImage(Integer backimage) {
		this.focusBackImage = backimage;
	}

	public void setBackImage(Integer backimage, Integer text) {
		this.backImage = backimage;
		this.textColor = text;
		component.setBackgroundResource(backimage);
		component.setTextColor(text);
	}

	public void setFocusBackImage(Integer backimage, Integer text) {
		this.focusBackImage = backimage;
		this.focusTextColor = text;
	}

	@Override
	public void onClick(View caller) {
		// Taking focus and then clearing it runs onFocusChange twice, so the button ends with its
		// normal look before the listener runs.
		caller.setFocusableInTouchMode(true);
		caller.requestFocus();
		caller.clearFocus();
		caller.setFocusableInTouchMode(false);
		listener.onClick(this);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			if (focusBackImage != null) {
				component.setBackgroundResource(focusBackImage);
				component.setTextColor(focusTextColor);
			}
		} else {
			if (backImage != null) {
				component.setBackgroundResource(backImage);
				component.setTextColor(textColor);
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The first down or move shows the focused look. Up, cancel or any other non-move event
		// shows the normal look. Moves while already touched change nothing.
		if (!touch
				&& (event.getAction() == MotionEvent.ACTION_DOWN || event
						.getAction() == MotionEvent.ACTION_MOVE)) {
			touch = true;
			if (focusBackImage != null) {
				component.setBackgroundResource(focusBackImage);
				component.setTextColor(focusTextColor);
			}
		} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
			touch = false;
			if (backImage != null) {
				component.setBackgroundResource(backImage);
				component.setTextColor(textColor);
			}
		}
		// false lets the Button go on handling the touch, so clicks still fire.
		return false;
	}

	public Integer getBackImage() {
		return backImage;
	}

}
