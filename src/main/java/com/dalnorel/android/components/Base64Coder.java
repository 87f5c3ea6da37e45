package com.dalnorel.android.components;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Turns UTF-8 text into Base64 and back.
 */
public class Base64Coder {

	public static String encodeString(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Line breaks and other characters outside the alphabet are skipped.
	 */
	public static String decodeString(String s) {
		return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
