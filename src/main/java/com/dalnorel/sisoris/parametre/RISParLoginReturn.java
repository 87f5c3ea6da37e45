/*
 * Public-field record of a boxed Integer code starting at 0 and two strings starting empty.
 */
package com.dalnorel.sisoris.parametre;

public class RISParLoginReturn {
    public Integer code = 0;
    public String msg = "", ver = "";

    public RISParLoginReturn() {

    }

}
