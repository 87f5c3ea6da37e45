/*
 * Public-field record holding one string that starts empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParBirimSorgu {
    public String SONUC = "";
    public RISParBirimSorgu(){}
}
