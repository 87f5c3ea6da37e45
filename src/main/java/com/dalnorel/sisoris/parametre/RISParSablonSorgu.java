/*
 * Public-field record of seven strings, each starting empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParSablonSorgu {
    public String TYPE = "", PARAM1 = "", PARAM2 = "", PARAM3 = "", PARAM4 = "", rp_key = "", base64 = "";

    public RISParSablonSorgu() {
    }
}
