/*
 * Public-field record with one string key that starts empty rather than null.
 */
package com.dalnorel.sisoris.parametre;

public class RISParOnaylayanSorgu {
    public String key = "";

    public RISParOnaylayanSorgu() {
    }
}
