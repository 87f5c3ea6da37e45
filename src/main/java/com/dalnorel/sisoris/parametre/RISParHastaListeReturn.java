/*
 * Public-field record of nineteen strings, all starting empty, so an unset field reads as an empty
 * string.
 */
package com.dalnorel.sisoris.parametre;

public class RISParHastaListeReturn {
    public String ADSOYAD = "", TARIH = "", KIMLIKNO = "", PI_KEY = "", HS_KEY = "", HZ_AD = "", FS_KEY = "",
    DOKTORAD = "", DOKTORKEY = "", UZMAN = "", TEKNIK = "", DOLAYKEY = "", SABLONTUR = "", HZ_KEY = "",
    KULLANICIDOKKEY = "", SERVISAD = "", SALONADI = "", ACIL = "", TEKNIKONAY = "";

    public RISParHastaListeReturn() {
    }
}
