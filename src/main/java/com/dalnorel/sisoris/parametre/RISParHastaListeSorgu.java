/*
 * Public-field record of twenty-seven strings, all starting empty, so a caller can set only the
 * fields it needs while every other one reads as an empty string.
 */
package com.dalnorel.sisoris.parametre;

public class RISParHastaListeSorgu {
    public String TARIH1 = "", TARIH2 = "", PI_KEY = "", SESKAYIT = "", CINSIYET = "", AD = "", SOYAD = "", KIMLIKNO = "",
    CEKIM = "", PACS = "", RAPOR = "", SL_KEY = "", KURUM = "", BASVURU = "", ONCELIK = "", ONAY = "", HASTATIP = "",
    SONUC = "", RANDEVU = "", ISLEMYER = "", SIRALAMA = "", BAGLIBIRIM = "", BARKOD = "",
    TARIHKRITERTUR = "", PARAM = "", HASTAORDER = "", HASTAORDERALAN = "";

    public RISParHastaListeSorgu() {
    }
}
