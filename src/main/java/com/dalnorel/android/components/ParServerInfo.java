/*
 * Holds a scheme with host, a port and a path part in static fields behind instance accessors.
 * Every instance therefore sees the same values, and creating a new instance does not reset them.
 */
package com.dalnorel.android.components;

public class ParServerInfo {
	public static String IP = "";
	public static String PORT = "";
	public static String EK = "";
	
	public void setIP(String ip) {
		IP = ip;
	}
	public void setPort(String port) {
		PORT = port;
	}
	public void setEk(String ek) {
		EK = ek;
	}
	public String getIP() {
		return IP;
	}
	public String getPort() {
		return PORT;
	}
	public String getEk() {
		return EK;
	}
}
