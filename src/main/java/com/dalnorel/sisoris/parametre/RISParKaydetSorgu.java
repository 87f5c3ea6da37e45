/*
 * Public-field record of ten strings, each starting empty; it has the same fields as
 * RISParSonucAckSorgu.
 */
package com.dalnorel.sisoris.parametre;

public class RISParKaydetSorgu {
    public String FS_KEY = "", SONUCACK = "", DOLAYKEY = "", TEKONTARIH = "", UZONTARIH = "", ORNEKNO = "",
    ISLEMNO = "", PROTOKOLNO = "", RISPROTOKOL = "", AYAKTAN = "";
    public RISParKaydetSorgu(){

    }
}
