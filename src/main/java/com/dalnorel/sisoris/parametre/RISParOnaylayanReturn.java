/*
 * Public-field record of three strings, each starting empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParOnaylayanReturn {
    public String kayitSayisi = "", doktorAdSoayad = "", doktorPrKey =  "";

    public RISParOnaylayanReturn() {}
}
