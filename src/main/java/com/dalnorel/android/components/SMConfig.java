/*
 * Reads and writes the app's default shared preferences through the static context. It also turns
 * the stored hizmet_sunucusu address into the static IP, PORT and EK of ParServerInfo. context
 * must be set before any method runs.
 */
package com.dalnorel.android.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMConfig {

	public static Context context;

	public static ParServerInfo giris;

	/**
	 * Verilen parametreye karşılık gelen değeri döner.
	 * 
	 * @param parameter
	 *            Değeri döndürülecek parametre adı
	 */
	public static String getParameterValue(String parameter) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key returns "".
		String ret = prefs.getString(parameter, "");
		return ret;
	}

	public static void setKurum(Kurum kurum) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("hizmet_sunucusu", kurum.getHbysurl());
		editor.putString("pacs_sunucusu", kurum.getPacsurl());
		editor.putString("lisno", kurum.getLisno());
		editor.putString("lisans", kurum.getLisans());
		editor.putString("sehir", kurum.getSehir());
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	public static void loadServer() {
		giris = new ParServerInfo();

		Pattern p2;
		Matcher m2;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String hbysurl = prefs.getString("hizmet_sunucusu", "");
		// An empty value sets nothing. Because ParServerInfo fields are static, values from an
		// earlier call remain.
		if (!hbysurl.equals("")) {
			if (!hbysurl.endsWith("/")) {
				hbysurl += "/";
			}
			p2 = Pattern.compile("(.*?)://(.*?)/(.*?)/",
					Pattern.DOTALL);
			m2 = p2.matcher(hbysurl);
			if (m2.find()) {
				String[] tmparr = m2.group(2).split(":");
				if (tmparr.length > 1) {
					giris.setIP(m2.group(1) + "://" + tmparr[0].trim());
					giris.setPort(tmparr[1].trim());
				} else {
					giris.setIP(m2.group(1) + "://" + m2.group(2).trim());
				}
				giris.setEk(m2.group(3).trim());
			} else {
				p2 = Pattern.compile("(.*?)://(.*?)/", Pattern.DOTALL);
				m2 = p2.matcher(hbysurl);
				if (m2.find()) {
					String[] tmparr = m2.group(2).split(":");
					if (tmparr.length > 1) {
						giris.setIP(m2.group(1) + "://" + tmparr[0].trim());
						giris.setPort(tmparr[1].trim());
					} else {
						giris.setIP(m2.group(1) + "://" + m2.group(2).trim());
					}
				}
			}
		}

	}

}
