/*
 * SAX handler that builds one Kurumlar record per kurumlar element from its lisno, lisans,
 * hbysurl, pacsurl and sehir children, and appends the records in document order to the public
 * kurumlar vector. startElement clears the text buffer and, for kurumlar, starts a new record.
 * endElement stores the buffered text in the matching field or appends the finished record.
 */
package com.dalnorel.android.components;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SMXMLHandler extends DefaultHandler {
	public Vector<Kurumlar> kurumlar = new Vector<Kurumlar>();
	public class Kurumlar{
		public String lisno;
		public String lisans;
		public String hbysurl;
		public String pacsurl;
		public String sehir;
	}
	
	private Kurumlar temp;
	/**
	 * Makes characters collect only the text between a start tag and the next end tag, so text
	 * after an end tag is ignored.
	 */
	private Boolean currentElement = false;
	private String currentValue;
	
	/**
	 * Elements are matched by localName, which SAX fills only when the parser is namespace-aware.
	 * Child tags must sit inside a kurumlar element so that temp exists.
	 */
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
	
		currentElement = true;
		currentValue = "";
		if(localName.equals("kurumlar")){
			temp = new Kurumlar();
		}else if(localName.equals("lisno")){
			
		}else if(localName.equals("lisans")){
			
		}else if(localName.equals("hbysurl")){
			
		}else if(localName.equals("pacsurl")){
			
		}else if(localName.equals("sehir")){
			
		}
	
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		currentElement = false;
		
		if (localName.equals("kurumlar")){
			kurumlar.add(temp);
		}else if (localName.equals("lisno")){
			temp.lisno = currentValue;
		}else if (localName.equals("lisans")){
			temp.lisans = currentValue;
		}else if (localName.equals("hbysurl")){
			temp.hbysurl = currentValue;
		}else if (localName.equals("pacsurl")){
			temp.pacsurl = currentValue;
		}else if (localName.equals("sehir")){
			temp.sehir = currentValue;
		}

	}
	
	public void characters(char[] ch, int start, int length)throws SAXException {
		if (currentElement) {
			// Appends because a parser may deliver one element's text in several chunks.
			currentValue += new String(ch, start, length);
		}
	}	
}
