/*
 * Public-field record with a single string key that starts as "0", not empty.
 */
package com.dalnorel.sisoris.parametre;

public class ParKulBilgiGetir {
    public String key = "0";

    public ParKulBilgiGetir() {
    }
}
