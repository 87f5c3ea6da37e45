/*
 * Holds one institution's settings as public fields with matching accessors. SMConfig.setKurum
 * writes the five values to shared preferences under hizmet_sunucusu, pacs_sunucusu, lisno, lisans
 * and sehir.
 */
package com.dalnorel.android.components;

public class Kurum {
    /**
     * Stored as hizmet_sunucusu, which SMConfig.loadServer splits into scheme with host, port and
     * path segment.
     */
    public String hbysurl;
    public String pacsurl;
    public String sehir;
    public String lisno;
    public String lisans;

    public String getLisno() {
        return lisno;
    }

    public void setLisno(String lisno) {
        this.lisno = lisno;
    }

    public String getLisans() {
        return lisans;
    }

    public void setLisans(String lisans) {
        this.lisans = lisans;
    }

    public String getHbysurl() {
        return hbysurl;
    }

    public void setHbysurl(String hbysurl) {
        this.hbysurl = hbysurl;
    }

    public String getPacsurl() {
        return pacsurl;
    }

    public void setPacsurl(String pacsurl) {
        this.pacsurl = pacsurl;
    }

    public String getSehir() {
        return sehir;
    }

    public void setSehir(String sehir) {
        this.sehir = sehir;
    }
}
