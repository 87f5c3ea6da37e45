/*
 * Public-field record of three strings, each starting empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParKBSSorgu {
    public String COL = "", TYPE = "", DEFAULTALAN = "";
    public RISParKBSSorgu(){

    }
}
