/*
 * Static helpers that format the current time, copy streams and read an interface's address from
 * the netcfg shell command. Two AsyncTask classes are started and then waited on by their own
 * blocking methods. Connection probes a URL and returns its HTTP status, reporting failures as
 * 404. GetHostList posts a SOAP request carrying a month-dependent token and pulls institution
 * records out of the reply with regular expressions into Kurum objects. The network and shell
 * helpers mostly catch their errors and return an empty, null or 404 result instead of throwing.
 */
package com.dalnorel.android.components;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * SiS Component destekli yazilim modullerinde sik karsilasilan islemleri icermekte olup
 * gelistirilmesinde fayda olacagi dusunulen metotlarin entegre edildigi sinifdir.
 *
 */
public class SMUtils {
	
	/**
	 * Aktif Tarih degerini string formatda verir. 
	 * @return Su anki tarihi gg.ay.yil olrak verir.
	 */
	public static String getCurrentDatetoString(){
		// The current-time formatters use the device's default locale and time zone. A new
		// SimpleDateFormat is built per call, so no formatter is shared between threads.
		Calendar c = Calendar.getInstance();
	    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	    String formattedDate = df.format(c.getTime());
	    return formattedDate;
	}
	
	/**
	 * Aktif Tarih degerini string formatda verir. 
	 * @return Su anki tarihi gg.ay.yil saat:dakika:saniye olrak verir.
	 */
	public static String getCurrentDateTimetoString(){
		Calendar c = Calendar.getInstance();
	    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	    String formattedDate = df.format(c.getTime());
	    return formattedDate;
	}
	
	/**
	 * Aktif Tarih degerini string formatda verir. 
	 * @return Su anki tarihi saat:dakika:saniye olrak verir.
	 */
	public static String getCurrentTimetoString(){
		Calendar c = Calendar.getInstance();
	    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
	    String formattedDate = df.format(c.getTime());
	    return formattedDate;
	}
	
	/**
	 * Aktif Tarih degerini string formatda verir. 
	 * @return Su anki tarihi saat:dakika olrak verir.
	 */
	public static String getCurrentHourMintoString(){
		Calendar c = Calendar.getInstance();
	    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	    String formattedDate = df.format(c.getTime());
	    return formattedDate;
	}
	
	/**
	 * Sistemdeki Date degerini nesne formatinda verir. 
	 * @return Su anki tarih nesnesi.
	 */
	public static Date getCurrentDate(){
		Calendar cd = Calendar.getInstance();
		return cd.getTime();
	}
	
	/**
	 * Same pattern as getCurrentDateTimetoString, applied to a given Date.
	 */
	public static String datetoString(Date datetime){
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		String formattedDate = df.format(datetime);
		return formattedDate;
	}
	
	/**
	 * Girdi akisindaki veriyi cikis akisina kopyalar.
	 * @param is
	 * @param os
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
        // Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently
        // and keeps whatever was already written. Neither stream is closed here.
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
              {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
	
	
	/**
	 * A new Connection is created on every call because an AsyncTask instance can be executed only
	 * once. The calling thread waits for the status.
	 */
	public static int connectionCheck(String address){
		int status=404;
		Connection c=new Connection();
		status = c.getConttectionCode(address);
		return status;
	}
	
	
	/**
	 * MacAddres
	 * @param interfaceName
	 */
	public static String getMacAddress(String interfaceName) {
		List<String[]> myList = new ArrayList<String[]>();
		try {
			
			String tempText = runInShell("sh","netcfg");
			String[] ifaces = tempText.split("\n");
			
			// Each netcfg line is split on single spaces, and its non-empty tokens are packed into
			// five slots. The first line whose first token equals the name and whose second is UP
			// supplies the fifth token. Any exception while parsing, for example a line with more
			// than five tokens, ends the search with null, as does finding no match.
			for ( String iface : ifaces ) {
				String[] tempIfaceData = iface.split(" ");
				// netcfg satiri: arayuz, durum, ip/maske, ..., mac
				String[] netcfgData = new String[5];
				int index=0;
				for ( String s : tempIfaceData) {
					if (!s.equals("")) {
						netcfgData[index] = s;
						index++;
					}
				}
				myList.add(netcfgData);
			}
			for (String[] sa : myList) {
				if (sa[0].equals(interfaceName) && sa[1].equals("UP")) {
					return sa[4].trim();	
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}
	
	
	/**
	 * IP Address bilgisi
	 * @param interfaceName
	 */
	public static String getIpAddress(String interfaceName) {
		List<String[]> myList = new ArrayList<String[]>();
		try {
			String tempText = runInShell("sh","netcfg");
			String[] ifaces = tempText.split("\n");
			
			for ( String iface : ifaces ) {
				String[] tempIfaceData = iface.split(" ");
				// netcfg satiri: arayuz, durum, ip/maske, ..., mac
				String[] netcfgData = new String[5];
				int index=0;
				for ( String s : tempIfaceData) {
					if (!s.equals("")) {
						netcfgData[index] = s;
						index++;
					}
				}
				myList.add(netcfgData);
			}
			for (String[] sa : myList) {
				if (sa[0].equals(interfaceName) && sa[1].equals("UP")) {
					// Takes the third token and drops the slash and everything after it, so an
					// address/prefix value yields just the address.
					return sa[2].trim().replaceAll("/.*","").trim();
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}
	
	/**
	 * Ip ve MacAddress i almaya yarar.
	 * @throws Exception
	 */
	private static String runInShell (String cmd, String arg) throws Exception {
		// The commands are fed through stdin, and closing it lets the shell exit so waitFor can
		// return. All of the output is read, then the process is destroyed.
		Process p = Runtime.getRuntime().exec(cmd);
		DataOutputStream stdin = new DataOutputStream(p.getOutputStream());
		DataInputStream stdout = new DataInputStream(p.getInputStream());
		// The literal sh is written whatever cmd is, so arg runs in a nested shell that the exit
		// line then leaves.
		stdin.writeBytes("sh" + "\n");
		stdin.writeBytes(arg + "\n");
		stdin.writeBytes("exit" + "\n");
		stdin.flush();
		stdin.close();
		p.waitFor();
		// Stdout is copied into memory after waitFor returns and decoded with the platform default
		// charset.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		CopyStream(stdout, buffer);
		p.destroy();
	    String text = buffer.toString();
	    return text;
	}
	
	/**
	 * Adresin HTTP durum kodunu arka planda alir.
	 */
	public static class Connection extends AsyncTask<String,Void, Integer>{
		private int getConnectionState(String address){
			int statuscode=0;
			// The scheme is whatever precedes the first "://". Anything starting with https uses
			// HttpsURLConnection and everything else uses HttpURLConnection, both with
			// three-second connect and read timeouts.
			String type=(address.replaceAll("://.*", ""));
			if(type.startsWith("https")){
				try {
					  URL url = new URL(address);
					  HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
					  httpsConn.setConnectTimeout(3000);
					  httpsConn.setReadTimeout(3000);
					  statuscode=httpsConn.getResponseCode();
					  httpsConn.disconnect();
					} catch (IOException e) {
						// Any IOException, including a malformed URL or a timeout, is reported as
						// 404, the same code a server's own 404 produces.
						statuscode=404;
					}
			}else{
				try {
					  URL url = new URL(address);
					  HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					  httpConn.setConnectTimeout(3000);
					  httpConn.setReadTimeout(3000);
					  statuscode=httpConn.getResponseCode();
					  httpConn.disconnect();
					} catch (IOException e) {
						statuscode=404;
					}
			}
			return statuscode;
		}
		
		@Override
		protected Integer doInBackground(String... param) {
			return getConnectionState(param[0]);
		}
		
		public int getConttectionCode(String param){
			int status=404;
			try {
				// get blocks until doInBackground finishes. Interruption, or an exception inside
				// the task, becomes 404.
				status=execute(param).get();
			} catch (InterruptedException e) {
				status=404;
			} catch (ExecutionException e) {
				status=404;
			}
			return status;
		}
	}
	
	public static class GetHostList extends AsyncTask<String,Void, List<Kurum>>{
		private String TAG = "HOST LISTESI";
		/**
		 * Builds the request token from the current month and two-digit year. The four digits of
		 * MMyy are placed one by one between five fixed pieces, so the token changes every month
		 * and depends on the device clock.
		 */
		private String getSecurityValue(){
			Calendar c = Calendar.getInstance();
		    SimpleDateFormat df = new SimpleDateFormat("MMyy");
		    String formattedDate = df.format(c.getTime());
		    String security = "SECRET_PART_1"+formattedDate.substring(0, 1)+"SECRET_PART_2"+formattedDate.substring(1, 2)+"SECRET_PART_3"+formattedDate.substring(2,3)+"SECRET_PART_4"+formattedDate.substring(3,4)+"SECRET_PART_5";
			return security;
		}
		private String getList(String address){
			String response="";
			try {
				    // The token goes in arg0, and arg1 is sent empty.
				    String envelope = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://ofis.webservice.example/\"><env:Header/><env:Body><ns1:iphonekurumgetir><arg0>"+getSecurityValue()+"</arg0><arg1/></ns1:iphonekurumgetir></env:Body></env:Envelope>";
				    URL url = new URL(address);
				    HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestProperty( "Content-Type", "text/xml; charset=UTF8" );
					con.setRequestProperty("Accept", "text/html; charset=UTF-8");
				    con.setRequestProperty( "User-Agent", "Mozilla/5.0" );
				    // Content-Length counts the same default-charset bytes that are written below,
				    // so the two agree.
				    con.setRequestProperty( "Content-Length", Integer.toString( envelope.getBytes().length ));
				    // Sends the session cookie held in SMSoap.jsesionId.
				    con.setRequestProperty("Cookie", SMSoap.jsesionId);
				    con.setRequestMethod("POST");
				    // Only connecting is limited, to 500 ms; no read timeout is set.
				    con.setConnectTimeout(500);
				    con.setDoOutput( true );
				    con.setDoInput( true );
				    con.connect();
				    DataOutputStream os = new DataOutputStream(con.getOutputStream());
					os.write(envelope.getBytes());
					os.flush();
					os.close();
					// Only a 200 reply is read, and its lines are joined without separators. Any
					// other status, or a logged exception, leaves an empty or partial string.
					if (con.getResponseCode()==HttpURLConnection.HTTP_OK){
					    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),Charset.forName("UTF-8")));
					    String inputLine;
						while ((inputLine = in.readLine()) != null)response+=inputLine;
						in.close();
					}
			} catch (Exception e){
				SMLogger.e(TAG, e.getMessage(), e);
			}
			return response;
		}
		
		@Override
		protected List<Kurum> doInBackground(String... param) {
			List<Kurum> items= new ArrayList<Kurum>();
			String body=getList(param[0]);
			// Matches each kurumlar block non-greedily. DOTALL would let a block span lines,
			// although readLine has already removed the line breaks.
			final Pattern xml = Pattern.compile("<kurumlar>(.*?)</kurumlar>", Pattern.DOTALL);
			Matcher m = xml.matcher(body);
			while(m.find())
			{

			   final String str = m.group(1);
			   
			   // The five child tags must appear in exactly this order with nothing between them.
			   // A block that does not match is skipped, so three blocks with one malformed give
			   // two Kurum objects.
			   final Pattern kontrol = Pattern.compile("<lisno>(.*?)</lisno><lisans>(.*?)</lisans><hbysurl>(.*?)</hbysurl><pacsurl>(.*?)</pacsurl><sehir>(.*?)</sehir>", Pattern.DOTALL);
			   Matcher pat = kontrol.matcher(str);
			   if (pat.find()){
				   final String lisno=pat.group(1);
				   final String lisans=pat.group(2);
				   final String hbysurl=pat.group(3);
				   final String pacsurl=pat.group(4);
				   final String sehir=pat.group(5);
				   Kurum kurum=new Kurum();
				   kurum.setLisno(lisno);
				   kurum.setLisans(lisans);
				   kurum.setHbysurl(hbysurl);
				   kurum.setPacsurl(pacsurl);
				   kurum.setSehir(sehir);
				   items.add(kurum);
			   }
			   

			}
			return items;
		}
		
		/**
		 * Blocks until the task ends. Any failure returns null, while a request that got no usable
		 * reply returns an empty list.
		 */
		public List<Kurum> getHostList(String param){
			List<Kurum> myList=null;
			try {
				myList=execute(param).get();
			} catch (Exception e) {
				return null;
			}
			return myList;
		}
	}
}
