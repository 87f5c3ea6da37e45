/*
 * Public-field record of login inputs: most strings start empty, hskey and pikey start as "0", and
 * captcha and kimlikno have no initializer, so they start null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParLoginSorgu {
    public String uskod = "", pwd = "", ipaddr = "", macaddr = "", host = "", lang = "", urlLang = "", email = "",
    gsm = "", hskey = "0", pikey = "0";
    public String captcha, kimlikno;

    public RISParLoginSorgu() {
    }
}
