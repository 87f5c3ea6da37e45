/*
 * Public-field record of five strings, each starting empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParSablonReturn {
    public String RP_KEY = "", TUR = "", AD = "", KAYITEDEN = "", secimler = "";
    public RISParSablonReturn(){
    }
}
