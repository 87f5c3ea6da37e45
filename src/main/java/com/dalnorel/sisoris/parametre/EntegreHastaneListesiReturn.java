/*
 * Public-field record whose eight strings start empty and whose int starts at zero.
 */
package com.dalnorel.sisoris.parametre;

public class EntegreHastaneListesiReturn {
    public String HASTANEAD = "", GIRTARIH = "", ADOKTOR = "", POLIKLINIK = "", TDISWEBPACSURL = "", PY_KEY = "", SALONADI = "",
    TETKIKADI = "";
    public int HST_KEY = 0;
}
