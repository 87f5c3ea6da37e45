/*
 * Public-field record of seven strings, each starting empty; all seven names also appear among the
 * fields of RISParSonucAckSorgu.
 */
package com.dalnorel.sisoris.parametre;

public class RISParSonucAckReturn {
    public String SONUCACK = "", ORNEKNO = "", PROTOKOLNO = "", RISPROTOKOL = "", AYAKTAN = "", TEKONTARIH = "",
    UZONTARIH = "";

    public RISParSonucAckReturn() {

    }
}
