/*
 * Public-field record of ten strings, each starting empty; its field list matches
 * RISParKaydetSorgu exactly.
 */
package com.dalnorel.sisoris.parametre;

public class RISParSonucAckSorgu {
    public String FS_KEY = "", SONUCACK = "", DOLAYKEY = "", TEKONTARIH = "", UZONTARIH = "", ORNEKNO = "",
    ISLEMNO = "", PROTOKOLNO = "", RISPROTOKOL = "", AYAKTAN = "";

    public RISParSonucAckSorgu() {

    }
}
