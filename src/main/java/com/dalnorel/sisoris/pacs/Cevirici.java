package com.dalnorel.sisoris.pacs;

import com.dalnorel.android.components.SMConfig;
import com.dalnorel.android.components.SMSoap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds the PACS server's addresses from the pacs_sunucusu setting: the image count of an exam
 * and the URLs of its small and large images.
 */
public class Cevirici {

	private static String sunucu() {
		String pacs = SMConfig.getParameterValue("pacs_sunucusu").trim();
		return pacs.endsWith("/") ? pacs : pacs + "/";
	}

	/**
	 * The number of images of the exam, or -1 when the server cannot be reached or gives no number.
	 */
	public static int pacResimKayitSayisi(String fsKey) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(sunucu() + "sayi?fskey=" + fsKey).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Cookie", SMSoap.getJsesionId());
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String sayi = in.readLine();
			in.close();
			return Integer.parseInt(sayi.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * position counts from 0.
	 */
	public static String pacUrlDondurKucuk(String fsKey, int position) {
		return sunucu() + "resim?fskey=" + fsKey + "&sira=" + position + "&boyut=kucuk";
	}

	public static String pacUrlDondurBuyuk(String fsKey, int position) {
		return sunucu() + "resim?fskey=" + fsKey + "&sira=" + position + "&boyut=buyuk";
	}
}
