/*
 * Handles a choice in the approver drop-down of HastaRaporEkran. It briefly fades the tapped row,
 * closes the popup, copies the row text to the approver button and stores the row's tag in the
 * static dolaykeySTR.
 */
package com.dalnorel.sisoris;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

public class OnaylayanDropDown implements AdapterView.OnItemClickListener {

	String TAG="RISOnaylayanDropDown.java";

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// Expects the row's context to be a HastaRaporEkran and the row to be a TextView with a
		// tag. Otherwise the casts or toString throw.
		HastaRaporEkran hre =(HastaRaporEkran) arg1.getContext();
		Animation rotation = AnimationUtils.loadAnimation(arg1.getContext(),
				android.R.anim.fade_in);
		rotation.setDuration(10);
		arg1.startAnimation(rotation);

		hre.popupWindowOnay.dismiss();

		TextView tv = (TextView) arg1;

		String selectedItem = tv.getText().toString();
		hre.btnRIS_onaylayan.setText(selectedItem);

		HastaRaporEkran.dolaykeySTR=tv.getTag().toString();
	}
}
