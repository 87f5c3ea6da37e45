package com.dalnorel.sisoris.model;

import java.io.Serializable;

/**
 * One row of the patient list, handed to the report screen as the "hasta" extra.
 */
public class HastaModel implements Serializable {
	public String ADSOYAD, SALONADI, SERVISAD, TARIH, HZ_AD, DOKTORAD, DOKTORKEY, DOLAYKEY, FS_KEY, HS_KEY, HZ_KEY,
			KULLANICIDOKKEY, PI_KEY, SABLONTUR, TEKNIK, UZMAN, KIMLIKNO;
}
