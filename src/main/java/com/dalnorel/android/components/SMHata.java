/*
 * Plain holder for three string values, a code and two text fields, each with a getter and setter
 * and no validation; all start as null until set.
 */
package com.dalnorel.android.components;

public class SMHata {

	
	
	    private String code;   
	    private String hataTanim;
	    private String faultMesaj;
	   
	    
	    public String getCode() {
	        return code;
	    }

	    public void setCode(String aValue) {
	        code = aValue;
	    }     
	    
	    public String getHataTanim() {
	        return hataTanim;
	    }

	    public void setHataTanim(String aValue) {
	       hataTanim = aValue;
	    }  
	    
	    public String getFaultMesaj() {
	        return faultMesaj;
	    }

	    public void setFaultMesaj(String aValue) {
	       faultMesaj = aValue;
	    }  

}
