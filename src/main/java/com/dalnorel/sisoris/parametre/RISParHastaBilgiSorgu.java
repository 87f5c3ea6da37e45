/*
 * Public-field record of two strings, each starting empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParHastaBilgiSorgu {
    public String PI_KEY = "", KS_KEY = "";

    public RISParHastaBilgiSorgu() {
    }
}
