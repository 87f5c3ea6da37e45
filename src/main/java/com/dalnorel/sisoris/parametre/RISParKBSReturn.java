/*
 * Public-field record of nine strings, each starting empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParKBSReturn {
    public String SL_KEY = "", SALONNO = "", SALONADI = "", HH_KEY = "", HASTANEAD = "", HASTANEKOD = "",
    KR_KEY = "", KURUMAD = "", KURUMKOD = "";

    public RISParKBSReturn() {
    }
}
