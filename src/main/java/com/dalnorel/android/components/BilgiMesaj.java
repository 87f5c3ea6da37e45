package com.dalnorel.android.components;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows an information message in a dialog with an OK button.
 */
public class BilgiMesaj {

	public static void show(Activity act, String mesaj) {
		new AlertDialog.Builder(act).setTitle("Bilgi").setMessage(mesaj)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
