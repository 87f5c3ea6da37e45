package com.dalnorel.sisoris.model;

import java.io.Serializable;

/**
 * A visit at another hospital, or one of its tests. HST_KEY 0 means the test has no PACS image.
 */
public class EntegreHastaneModel implements Serializable {
	public String HASTANEAD, GIRTARIH, ADOKTOR, POLIKLINIK, TDISWEBPACSURL, PY_KEY, SALONADI, TETKIKADI;
	public int HST_KEY;
}
