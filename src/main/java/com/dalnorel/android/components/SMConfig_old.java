/*
 * Looks up named settings through an AyarParser whose result fills a static map. It also offers a
 * line parser for two XML setting forms and its own server address parsing. getParameterValue
 * reloads the map on every call and returns null for unknown names, where SMConfig returns "".
 */
package com.dalnorel.android.components;

import android.content.Context;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMConfig_old {

	public static Context context;

	public static ParServerInfo giris;

	/**
	 * Replaced wholesale by each load, not merged.
	 */
	private static HashMap<String, Ayar> ayarlar = new HashMap<String, Ayar>();

	/**
	 * Verilen parametreye karşılık gelen değeri döner.
	 * 
	 * @param parameter
	 *            Değeri döndürülecek parametre adı
	 */
	public static String getParameterValue(String parameter) {
		load();
		if (ayarlar.containsKey(parameter))
			return ayarlar.get(parameter).getParametrevalue();
		else
			return null;
	}

	/**
	 * Verilen satırdaki parametreyi döner.
	 * 
	 * @param line
	 *            Parametre satırı
	 */
	public static Ayar parseAyar(String line) {
		// For <string name="port">8080</string> the first pattern fails and the second matches,
		// giving type "string", name "port" and value "8080". The self-closing form takes its
		// value from value="...". A line matching neither pattern yields null.
		Pattern p2;
		Matcher m2;
		Ayar tmp;
		tmp = new Ayar();
		p2 = Pattern.compile("<(.*?)name=\"(.*?)\" value=\"(.*?)\" />",
				Pattern.DOTALL);
		m2 = p2.matcher(line);
		if (m2.find()) {
			tmp.setParametre(m2.group(2).trim());
			tmp.setParametretype(m2.group(1).trim());
			tmp.setParametrevalue(m2.group(3).trim());
		} else {
			p2 = Pattern.compile("<(.*?)name=\"(.*?)\">(.*?)</(.*?)>",
					Pattern.DOTALL);
			m2 = p2.matcher(line);
			if (m2.find()) {
				tmp.setParametre(m2.group(2).trim());
				tmp.setParametretype(m2.group(1).trim());
				tmp.setParametrevalue(m2.group(3).trim());
			} else
				return null;
		}
		return tmp;
	}

	/**
	 * Ayar parametrelerini yükler.
	 */
	private synchronized static void load() {
		// Synchronized, so loads run one at a time.
		AyarParser parser = new AyarParser(context);
		parser.load();
		ayarlar = parser.getAyarlar();
	}

	public static void loadServer() {
		giris = new ParServerInfo();

		Pattern p2;
		Matcher m2;
		p2 = Pattern.compile("(.*?)://(.*?)/(.*?)/",
				Pattern.DOTALL);
		// Reads from SMConfig's shared preferences, not from the map. An empty value becomes "/"
		// and matches neither pattern, so nothing is set.
		String hbysurl = SMConfig.getParameterValue("hizmet_sunucusu");
		if (!hbysurl.endsWith("/")) {
			hbysurl += "/";
		}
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
