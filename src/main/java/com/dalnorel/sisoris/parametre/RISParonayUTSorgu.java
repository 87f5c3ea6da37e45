/*
 * Public-field record of fifteen strings, each starting empty; the last ten match the fields of
 * RISParSonucAckSorgu, and fskey and FS_KEY are two separate fields.
 */
package com.dalnorel.sisoris.parametre;

public class RISParonayUTSorgu {
    public String doktorGoruntu = "", fskey = "", goruntu = "", onayforce = "", teknik = "", FS_KEY = "",
    SONUCACK = "", DOLAYKEY = "", TEKONTARIH = "", UZONTARIH = "",
    ORNEKNO = "", ISLEMNO = "", PROTOKOLNO = "", RISPROTOKOL = "", AYAKTAN = "";

    public RISParonayUTSorgu() {

    }
}
