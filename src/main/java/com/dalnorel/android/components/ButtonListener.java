package com.dalnorel.android.components;

/**
 * Receives the animation steps of an SMAButton.
 */
public interface ButtonListener {
	void onAnimationBefore();

	void onAnimationStart();

	void onAnimationRepeat();

	void onAnimationEnd();
}
