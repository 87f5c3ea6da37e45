/*
 * Public-field record of three strings, each starting empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParonayUTReturn {
    public String sonuc = "", CODE = "", DESC = "";

    public RISParonayUTReturn() {

    }
}
