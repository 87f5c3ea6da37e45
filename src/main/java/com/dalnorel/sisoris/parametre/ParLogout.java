/*
 * Public-field record of three strings, each starting empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class ParLogout {
    public String pwd = "", uskod = "", rfid = "";

    public ParLogout() {
    }
}
