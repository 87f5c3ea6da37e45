package com.dalnorel.android.components;

/**
 * One setting: its name, its type (for example "string") and its value as text.
 */
public class Ayar {
	private String parametre;
	private String parametretype;
	private String parametrevalue;

	public String getParametre() {
		return parametre;
	}

	public void setParametre(String parametre) {
		this.parametre = parametre;
	}

	public String getParametretype() {
		return parametretype;
	}

	public void setParametretype(String parametretype) {
		this.parametretype = parametretype;
	}

	public String getParametrevalue() {
		return parametrevalue;
	}

	public void setParametrevalue(String parametrevalue) {
		this.parametrevalue = parametrevalue;
	}
}
