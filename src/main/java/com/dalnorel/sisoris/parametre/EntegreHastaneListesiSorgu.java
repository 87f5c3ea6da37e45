/*
 * Public-field record of four strings, each starting empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class EntegreHastaneListesiSorgu {
    public String HS_KEY = "", PY_KEY = "", key1 = "", key2 = "";

    public EntegreHastaneListesiSorgu() {
    }
}
