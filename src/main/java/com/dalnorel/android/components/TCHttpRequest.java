/*
 * Wraps HttpURLConnection and HttpsURLConnection for a request-then-read cycle. open picks the
 * plain or TLS connection from the URL scheme and applies timeouts and optional Basic
 * authorization. setRequestHeader adds headers, and send or streamSend writes a body and reads the
 * reply. The reply text is gathered in stringBuf, and getResponseText turns it into a string with
 * some numeric character references replaced and stray ampersands escaped; on HTTP 200, send also
 * parses it into a DOM Document. post works on its own: it form-encodes the params map over its
 * own connection, and status, status text and error bodies stay in fields for later reads.
 */
package com.dalnorel.android.components;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TCHttpRequest {

    /**
     * Form fields for post, keyed by name. The map is not cleared after a post, so fields carry
     * into later posts.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    private URL url = null;
    /**
     * Only one of conn and sconn is chosen per open, by the https flag. Every request method
     * dereferences the chosen one, so open must run first.
     */
    private HttpURLConnection conn = null;
    private HttpsURLConnection sconn = null;
    private String responseText = "";
    private Document doc = null;
    /**
     * Stays 0 until send or streamSend reads a response code; post does not set it.
     */
    private Integer status = 0;
    private String statusText = "";
    /**
     * Passed straight to the connection, where 0 means no timeout. Values apply only at the next
     * open.
     */
    private Integer connectTimeout = 0;
    private Integer readTimeout = 0;
    private Boolean lineDelimiter = false;
    /**
     * Holds the raw response lines from the latest post or send. getResponseText rebuilds its
     * result from here.
     */
    private StringBuffer stringBuf = new StringBuffer();
    private boolean justCheck = false;
    boolean https = false;
    private String lineDelimiterString = "";
    private boolean lock = false;
    private Boolean monitorDevam = true;
    /**
     * Error bodies from send responses with status 400 or higher are appended here. No shown
     * method resets it, so text from several failures piles up.
     */
    private String errMes = "";

    public TCHttpRequest() {
        this.lock = false;
    }

    /**
     * Response header bilgisini okur.
     *
     * @param param Header bilgisini alacağı response başlık adı
     */
    public String readResponseHeader(String param) {
        // The plain connection is checked first, so if both conn and sconn were set by earlier
        // opens, its header is returned. Null comes back when open has not run.
        if (conn != null) {
            return conn.getHeaderField(param);
        } else if (sconn != null) {
            return sconn.getHeaderField(param);
        } else {
            return null;
        }
    }

    /**
     * Http haberleşmeisinde kullanacağı parametreler
     *
     * @param name parametenin adı
     * @param value parametrenin değeri
     */
    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * Post metodu çalışır.
     *
     * @param urlNew Bağlanacağı url
     * @param encode Karakterler format
     * @throws IOException
     */
    public String post(String urlNew, String encode) throws IOException {

        String data = "";

        if (lock) {
            System.out.println("açık bağlantı varken post işlemi isteniyor");
        }

        // Keys are joined unencoded, while values go through URLEncoder with the given charset,
        // and HashMap order is unspecified. Example: {q: "a b", n: "1"} in UTF-8 gives q=a+b&n=1
        // or n=1&q=a+b.
        Set<String> keyset = params.keySet();
        Iterator<String> di = keyset.iterator();
        String key = "";
        if (!keyset.isEmpty()) {
            key = di.next();
            data = key + "=" + URLEncoder.encode(params.get(key), encode);
        }
        while (di.hasNext()) {
            key = di.next();
            data = data + "&" + key + "=" + URLEncoder.encode(params.get(key), encode);
        }
        URL url = new URL(urlNew);
        // A fresh local connection is used here, so the conn and sconn fields, and the headers and
        // timeouts set through open, do not apply to post.
        URLConnection conn = url.openConnection();
        conn.setDoOutput(true);

        // The writer uses the platform default charset, while the reply is decoded with encode.
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        wr.write(data);
        wr.flush();

        BufferedReader rd = new BufferedReader(new InputStreamReader(
                conn.getInputStream(), Charset.forName(encode)));
        String line;
        responseText = "";
        // readLine drops line endings, so lines are concatenated directly: a reply "a\nb" becomes
        // "ab".
        stringBuf.setLength(0);

        while ((line = rd.readLine()) != null) {
            stringBuf.append(line);
        }

        wr.close();
        rd.close();

        return getResponseText();
    }

    /**
     * Açılacak olan url'i açar.
     *
     * @param method kullanılmıyor
     * @param urlGiden açılacak olan url
     * @param user var ise kullanıcının loginKey'i
     * @param pass var ise kullanıcının parolası yazmalıdır.
     * @throws MalformedURLException
     * @throws IOException
     */
    public void open(String method, String urlGiden, String user, String pass) throws MalformedURLException, IOException {
        try {
            if (lock) {
                System.out.println(" açık bağlantı varken open işlemi isteniyor");
            }
            String url2 = urlGiden.split("\\?")[0];
            this.url = new URL(url2);
            // Any URL whose lower-cased form starts with "https" takes the HttpsURLConnection
            // branch.
            https = url2.toLowerCase().startsWith("https");

            Integer readTimeout_ = this.getReadTimeout();

            if (!https) {
                conn = (HttpURLConnection) this.url.openConnection();
                // connectTimeout is unboxed here, so it must not be null. readTimeout is applied
                // only when it is non-null.
                conn.setConnectTimeout(this.getConnectTimeout());
                if (readTimeout_ != null) {
                    conn.setReadTimeout(readTimeout_);
                }
            } else {
                sconn = (HttpsURLConnection) this.url.openConnection();

                sconn.setConnectTimeout(this.getConnectTimeout());
                if (readTimeout_ != null) {
                    sconn.setReadTimeout(readTimeout_);
                }
            }

            // user and pass must both be non-null. The authorization and Cookie headers are added
            // only when both are non-empty, and they go through setRequestHeader, so they are set
            // before any stream is opened.
            if (!user.equals("") && !pass.equals("")) {

                String userAndPassword;

                userAndPassword = user + ":" + pass;

                // The header value is "Basic " followed by Base64Coder.encodeString applied to
                // user:pass.
                setRequestHeader("authorization", "Basic " + Base64Coder.encodeString(userAndPassword));

                // The Cookie value is taken as-is from SMSoap.jsesionId.
                setRequestHeader("Cookie", SMSoap.jsesionId);

            }
        } catch (Exception ex) {
            throw ex;
        }

    }

    /**
     * İsteğe request başlığı eklenir.
     *
     * @param param Header bilgisinde olacak olan adı
     * @param value Header bilgisinde olacak olan değeri
     */
    public void setRequestHeader(String param, String value) {

        if (lock) {
            System.out.println("açık bağlantı varken setheader işlemi isteniyor");
        }

        // monitorDevam starts true and no shown method changes it, so this guard passes.
        // HttpURLConnection rejects new request properties once connected, so headers must be set
        // before getOutWriter, getInReader, send or streamSend.
        if (justCheck || monitorDevam) {
            if (!https) {
                conn.setRequestProperty(param, value);
            } else {
                sconn.setRequestProperty(param, value);
            }

        }
    }

    /**
     * Out işlemleri yapılır.
     *
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public OutputStreamWriter getOutWriter() throws UnsupportedEncodingException, IOException {

        // Defaults the body charset to UTF-8.
        return getOutWriter("UTF-8");
    }

    /**
     * Returns a writer on the request body for callers that stream their own payload. The caller
     * must close it, then read the reply through getInReader.
     */
    public OutputStreamWriter getOutWriter(String parameter) throws UnsupportedEncodingException, IOException {

        OutputStreamWriter wr = null;

        if (justCheck || monitorDevam) {

            if (!https) {
                conn.setDoOutput(true);
                wr = new OutputStreamWriter(conn.getOutputStream(), parameter);
            } else {
                sconn.setDoOutput(true);
                wr = new OutputStreamWriter(sconn.getOutputStream(), parameter);
            }
        }
        return wr;
    }

    public BufferedReader getInReader() throws UnsupportedEncodingException, IOException {
        // Defaults the reply charset to UTF-8.
        return getInReader("UTF-8");
    }

    /**
     * In işlemleri yapılır.
     *
     * @param parameter karakter kodlaması
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public BufferedReader getInReader(String parameter) throws UnsupportedEncodingException, IOException {

        // Returns null only when both justCheck and monitorDevam are false.
        if (!justCheck && !monitorDevam) {
            return null;
        }

        // getInputStream sends the request if it has not been sent yet, and throws for error
        // statuses, so status handling is left to the caller. Unlike send, this path stores
        // nothing in status or stringBuf.
        if (!https) {
            conn.setDoInput(true);
            return new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), parameter));
        } else {
            sconn.setDoInput(true);
            return new BufferedReader(new InputStreamReader(
                    sconn.getInputStream(), parameter));
        }
    }

    /**
     * Verilen metin gönderilir ve cevap okunur.
     *
     * @param parameter Gönderilecek olan metin
     * @throws TCHttpRequestException
     * @throws IOException
     */
    public void send(String parameter) throws TCHttpRequestException, IOException {

        if (lock) {
            System.out.println("açık bağlantıvarken send işlemi isteniyor");
        }
        try {
            // Order matters: the body is written and closed before the response code is read,
            // because getResponseCode completes the request.
            if (justCheck || monitorDevam) {

                String line;
                OutputStreamWriter wr = null;
                if (!https) {
                    conn.setDoOutput(true);
                    wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                } else {
                    sconn.setDoOutput(true);
                    wr = new OutputStreamWriter(sconn.getOutputStream(), "UTF-8");
                }

                wr.write(parameter);
                wr.flush();
                wr.close();

                if (!https) {
                    status = conn.getResponseCode();
                    statusText = conn.getResponseMessage();
                } else {
                    status = sconn.getResponseCode();
                    statusText = sconn.getResponseMessage();
                }
                BufferedReader rd = null;
                // Statuses of 400 or higher carry an error stream instead of an input stream, and
                // its text goes to errMes. If getErrorStream returns null, the reader constructor
                // throws, the exception is ignored and rd stays null, so stringBuf is left as it
                // was.
                if (status >= 400) {
                    try {
                        if (!https) {
                            rd = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));

                            while ((line = rd.readLine()) != null) {
                                errMes += line;
                            }
                        } else {
                            rd = new BufferedReader(new InputStreamReader(sconn.getErrorStream(), "UTF-8"));

                            while ((line = rd.readLine()) != null) {
                                errMes += line;
                            }
                        }
                    } catch (Exception iex) {
                    }

                } else {
                    if (!https) {
                        rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    } else {
                        rd = new BufferedReader(new InputStreamReader(sconn.getInputStream(), "UTF-8"));
                    }
                }

                // When the error body was read, rd is already at end of stream, so the code below
                // clears stringBuf and stores nothing. A 404 with a body therefore leaves an empty
                // response text.
                if (rd != null) {

                    String lineSeparator = "";

                    // With lineDelimiter set, each line is followed by the system line separator:
                    // lines "a" and "b" give "a\nb\n" where the separator is \n, and "ab"
                    // otherwise.
                    if (lineDelimiter) {
                        lineSeparator = System.getProperty("line.separator");
                    }

                    lineDelimiterString.equals("");

                    // With justCheck true, stringBuf and doc are not rebuilt. At most 2500
                    // characters are read before the stream is closed.
                    if (!justCheck) {
                        stringBuf.setLength(0);
                        line = rd.readLine();

                        int length = 0;

                        if (!https) {
                            length = conn.getContentLength();
                        } else {
                            length = sconn.getContentLength();
                        }

                        int count = line == null ? 0 : line.length();
                        while (line != null) {
                            stringBuf.append(line).append(lineSeparator);

                            line = rd.readLine();
                        }
                        if (rd != null) {
                            rd.close();
                        }

                        // The document is rebuilt only for status 200; other statuses leave doc as
                        // the previous parse set it. Parse and configuration errors are only
                        // logged, while an IOException reaches the outer catch.
                        try {
                            if (status == HttpURLConnection.HTTP_OK) {
                                convertXml();
                            }
                        } catch (SAXException se) {
                            System.out.println(se.getMessage());
                            Log.d("SAXException:", se.getMessage());
                        } catch (ParserConfigurationException pe) {
                            Log.d("SAXException:", pe.getMessage());
                            System.out.println(pe.getMessage());
                        }

                    } else {
                        int count = 2500;
                        char[] conArr = new char[count];
                        rd.read(conArr, 0, count);

                        rd.close();

                        StringWriter out = new StringWriter();
                        out.write(conArr);
                        out.flush();
                        out.close();

                    }
                }
                // Disconnect runs only when nothing above threw.
                if (!https) {
                    conn.disconnect();
                } else {
                    sconn.disconnect();
                }
            }

        } catch (Exception ex) {

            // With monitorDevam true, every exception, IOException included, is wrapped in
            // TCHttpRequestException carrying the URL from open. Otherwise only an IOException is
            // rethrown, and other exceptions end the call silently.
            if (monitorDevam) {
                throw new TCHttpRequestException(url.toString(), ex);
            } else {
                if (ex instanceof IOException) {
                    IOException e = (IOException) ex;
                    throw e;
                }
            }
        }

    }

    /**
     * Stream göndermesi yapılır.
     *
     * @param parameter Gönderilecek olan metin
     * @throws IOException
     */
    public ObjectInputStream streamSend(String parameter) throws IOException {

        if (lock) {
            System.out.println(" açık bağlantı varken streamsend işlemi isteniyor");
        }

        ObjectInputStream returnType = null;
        // HttpsURLConnection extends HttpURLConnection, so one variable serves both cases.
        HttpURLConnection conn = https ? sconn : this.conn;

        if (justCheck || monitorDevam) {

            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");

            wr.write(parameter);
            wr.flush();
            wr.close();

            // Get the response

            status = conn.getResponseCode();
            statusText = conn.getResponseMessage();
            // Below 400 the body comes from the input stream, otherwise from the error stream.
            // Building an ObjectInputStream reads the Java serialization header at once, so it
            // blocks for data and fails if the body is not a serialized stream; failures on the
            // error path return null. The caller owns the returned stream, and the connection is
            // not disconnected here.
            if (status < 400) {

                ObjectInputStream rd = null;
                Boolean first = true;

                while (first) {
                    first = false;

                    rd = new ObjectInputStream(conn.getInputStream());

                }

                return rd;

            } else {
                try {
                    ObjectInputStream rd = new ObjectInputStream(conn.getErrorStream());

                    return rd;
                } catch (Exception iex) {
                }

            }
        }
        return returnType;

    }

    /**
     * Response text'i XML Document'e dönüştürür.
     *
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private void convertXml() throws ParserConfigurationException, SAXException, IOException {
        this.getResponseText();
        doc = null;
        // No parse is tried when the raw text is empty or holds no '<', and doc is left null. The
        // check looks at the raw responseText, but the parser gets the converted text from
        // getResponseText.
        if (responseText.equals("") || !responseText.contains("<")) {
        } else {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory
                    .newInstance();

            // Dış entity ve DTD yüklemesi kapatılır; desteklemeyen parser'da atlanır
            try {
                docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException fe) {
            }

            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            InputSource is = new InputSource(new StringReader(
                    getResponseText()));

            // The parsed text is the converted one, so references like &#231; are already literal
            // characters and stray & have become &amp;, which a parser would otherwise reject as
            // malformed.
            doc = docBuilder.parse(is);
        }
    }

    /**
     * Response text'i döndürür.
     */
    public String getResponseText() {
        // Rebuilt from stringBuf on every call, so it reflects the last post or send that filled
        // the buffer. The field keeps the raw text, while the returned string is converted.
        responseText = "";

        responseText = stringBuf.toString();

        // Metin 500 karakterlik parçalar halinde gezilir; parçalar kullanılmaz
        String lenStr = responseText;
        int length = lenStr.length();

        while (length > 0) {
            if (length > 500) {
                lenStr = lenStr.substring(500);

                length = lenStr.length();
            } else {
                length = 0;
            }
        }
        return convertHttpChar(responseText);
    }

    /**
     * Durumun değerini döndürür.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * Durum metodunun değerini döndürür.
     */
    public String getStatusText() {
        return statusText;
    }

    /**
     * Nesnenin doc field'ını döndürür.
     */
    public Document getDoc() {
        return doc;
    }

    /**
     * Parametre olarak gönderilen değere göre connect timeout değeri değşir.
     */
    public void setConnectTimeout(Integer param) {
        // Read by open, so a change affects only connections opened afterwards.
        connectTimeout = param;
    }

    /**
     * ConnectTimeout degerini dondurur.
     */
    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Parametreye göre ReadTimeout değeri değişir.
     */
    public void setReadTimeout(Integer param) {
        // A null value leaves the connection's default read timeout in place.
        readTimeout = param;
    }

    /**
     * ReadTimeout degerini dondurur.
     */
    public Integer getReadTimeout() {
        return readTimeout;
    }

    /**
     * Parametre değerlerine göre lineDelimiter değeri değiştirir.
     */
    public void setLineDelimiter(Boolean param) {
        // Used only by send, when it joins response lines.
        lineDelimiter = param;
    }

    /**
     * lineDelimiter değerini döndürür.
     */
    public Boolean getLineDelimiter() {
        return lineDelimiter;
    }

    /**
     * Parametreye göre justCheck değeri değişir.
     */
    public void setJustCheck(boolean param) {
        // When true, send still writes the body and reads the status, but does not rebuild the
        // response text or the document.
        justCheck = param;
    }

    /**
     * justCheck değerini döndürür.
     */
    public boolean isJustCheck() {
        return justCheck;
    }

    /**
     * Parametrenin değerine göre lineDelimiterString değeri değişir.
     */
    public void setLineDelimiterString(String param) {
        lineDelimiterString = param;
    }

    /**
     * lineDelimiterString değerini döndürür.
     */
    public String getLineDelimiterString() {
        return lineDelimiterString;
    }

    public String getErrorMesage() {
        // Returns all error bodies gathered by send since this object was created.
        return errMes;
    }

    private String convertHttpChar(String mesaj) {

        // Each replaceAll treats its first argument as a regex, but these patterns hold no special
        // characters, so they match literally. The fixed list maps the decimal references for
        // Turkish letters to the letters themselves, and &#26; to an underscore.
        mesaj = mesaj.replaceAll("&#199;", "Ç");
        mesaj = mesaj.replaceAll("&#231;", "ç");
        mesaj = mesaj.replaceAll("&#286;", "Ğ");
        mesaj = mesaj.replaceAll("&#287;", "ğ");
        mesaj = mesaj.replaceAll("&#304;", "İ");
        mesaj = mesaj.replaceAll("&#305;", "ı");
        mesaj = mesaj.replaceAll("&#214;", "Ö");
        mesaj = mesaj.replaceAll("&#246;", "ö");
        mesaj = mesaj.replaceAll("&#350;", "Ş");
        mesaj = mesaj.replaceAll("&#351;", "ş");
        mesaj = mesaj.replaceAll("&#220;", "Ü");
        mesaj = mesaj.replaceAll("&#252;", "ü");
        mesaj = mesaj.replaceAll("&#26;", "_");

        // Escapes each & that does not begin a named, decimal or hex reference, so "R&D &amp;
        // &#60;" becomes "R&amp;D &amp; &#60;". This runs after the replacements above, so the
        // Turkish references are already gone.
        mesaj = mesaj.replaceAll("&(?![A-Za-z]+;|#[0-9]+;|#x[0-9A-Fa-f]+;)", "&amp;");
        return mesaj;
    }
}
