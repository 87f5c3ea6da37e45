/*
 * Public-field record holding one string that starts empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParBirimReturn {
    public String BAGLIBIRIM = "";
    public RISParBirimReturn(){

    }

}
