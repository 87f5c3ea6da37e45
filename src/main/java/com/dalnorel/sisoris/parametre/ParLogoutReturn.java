/*
 * Public-field record pairing a boxed Integer code, starting at 0, with four empty strings.
 */
package com.dalnorel.sisoris.parametre;

public class ParLogoutReturn {
    public Integer code = 0;
    public String msg = "", ver = "", usad = "", uskey = "";

    public ParLogoutReturn() {
    }


}
