/*
 * Public-field record of four strings, each starting empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class ParKulBilgiGetirReturn {
    public String usad = "", uskey = "", CalisilanHastaneAd = "", CalisilanHastaneKey = "";
    public ParKulBilgiGetirReturn() {
    }
}
