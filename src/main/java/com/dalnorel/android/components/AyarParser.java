package com.dalnorel.android.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the settings in the default SharedPreferences, the ones SMConfig reads.
 */
public class AyarParser {

	private Context context;
	private HashMap<String, Ayar> ayarlar = new HashMap<String, Ayar>();

	public AyarParser(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the held settings with those stored now. The type is the value's class name in
	 * lower case, for example "string" or "boolean".
	 */
	public void load() {
		ayarlar = new HashMap<String, Ayar>();
		for (Map.Entry<String, ?> e : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet()) {
			if (e.getValue() != null) {
				addAyar(e.getKey(), e.getValue().getClass().getSimpleName().toLowerCase(), e.getValue().toString());
			}
		}
	}

	public HashMap<String, Ayar> getAyarlar() {
		return ayarlar;
	}

	public void addAyar(String parametre, String type, String value) {
		Ayar ayar = new Ayar();
		ayar.setParametre(parametre);
		ayar.setParametretype(type);
		ayar.setParametrevalue(value);
		ayarlar.put(parametre, ayar);
	}

	/**
	 * Stores every held "string" setting. commit() writes at once, so a read that follows sees it.
	 */
	public void update() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (Ayar ayar : ayarlar.values()) {
			if ("string".equals(ayar.getParametretype())) {
				editor.putString(ayar.getParametre(), ayar.getParametrevalue());
			}
		}
		editor.commit();
	}
}
