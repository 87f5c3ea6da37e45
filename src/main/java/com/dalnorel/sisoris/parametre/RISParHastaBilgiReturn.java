/*
 * Public-field record of seven strings; the constructor sets each to empty, so a new instance has
 * no null field.
 */
package com.dalnorel.sisoris.parametre;

public class RISParHastaBilgiReturn {
    public String ADSOYAD, KIMLIKNO, CINSIYET, TANIAD, YASI, DOKTORAD, GIRTARIH;

    public RISParHastaBilgiReturn() {
        ADSOYAD = "";
        KIMLIKNO = "";
        CINSIYET = "";
        TANIAD = "";
        YASI = "";
        DOKTORAD = "";
        GIRTARIH = "";
    }
}
