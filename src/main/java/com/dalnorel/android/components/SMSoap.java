/*
 * Posts request bodies to a server address built from ParServerInfo, parses the XML reply and
 * keeps its root element in body so that findTag, InitNode and the XMLToObject methods can read it
 * afterwards. The two send methods return an empty string on success and an error text otherwise,
 * so callers must check that result before reading body. The session value taken from a Set-Cookie
 * reply lives in static fields shared by every instance and is sent back as the Cookie header
 * until clearSession empties it. ObjectToXML and ObjectToParameters turn an object's public fields
 * into a request body, and the XMLStrTo helpers turn node text back into field values.
 */
package com.dalnorel.android.components;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SMSoap {
    private NodeList bodyList;
    private Node body;
    private String sentxml = "";
    private String receivedxml = "";
    /**
     * Static, so the base address built by the most recent constructor is the one every instance
     * posts to.
     */
    private static String ser = "";
    /**
     * Holds only the name=value part of the server's Set-Cookie header; an empty value is the
     * condition under which the send methods capture a new one.
     */
    public static String jsesionId = "";
    private TCHttpRequest oXMLHTTP;
    /**
     * Sent as the Cookie header; it is refreshed from jsesionId at the start of each send only
     * when jsesionId is non-empty, otherwise it keeps its previous value.
     */
    private static String cookie = "";
    private NodeList recNodeList;
    /**
     * Switched through setXMLRapor; while true, every request body and response text is written to
     * the Android log.
     */
    private static boolean REPORT = false;

    public static String getJsesionId() {
        return jsesionId;
    }

    public static void setJsesionId(String jsesionId) {
        SMSoap.jsesionId = jsesionId;
    }

    private ParServerInfo server = new ParServerInfo();

    /**
     * Builds the base address ending in a slash, e.g. IP "H", port "P" and Ek "E" give "H:P/E/". A
     * non-empty IP replaces the previous static value, while the port and Ek parts are appended to
     * whatever ser already holds.
     */
    public SMSoap() {
        if ( server.getIP()!=null && !server.getIP().equals("") ) {
            ser = server.getIP();
        }
        if ( server.getPort()!=null && !server.getPort().equals("") ) {
            ser += ":" +server.getPort()+"/";
        } else {
            ser += "/";
        }
        if ( server.getEk() != null && !server.getEk().equals("") ) {
            ser += server.getEk()+"/";
        }
    }

    public String Header() {
        return "";
    }

    public String Footer() {
        return "";
    }

    /**
     * Returns "" when a root element was found and stored in body; every other outcome returns a
     * message and leaves body null. The action is appended directly to ser, so with ser "H:P/E/"
     * and act "login" the request goes to "H:P/E/login". Connect and read timeouts are 15 s and 30
     * s.
     */
    public String send(String XML , String act,String czmfunction)
    {
        String result = "";

        sentxml = "";
        receivedxml = "";
        // A new request object per call, with sentxml, receivedxml and body reset, so nothing from
        // an earlier call is read as this call's reply.
        oXMLHTTP = new TCHttpRequest();
        body = null;
        Boolean hata = false;
        Boolean timeout = false;
        if ( jsesionId != null && !jsesionId.equals("")) cookie = jsesionId;

        try
        {
            oXMLHTTP.setConnectTimeout(15000 );
            oXMLHTTP.setReadTimeout(30000 );
            // a full SOAP endpoint is posted to as is, any other server gets the action appended
            if ( !ser.equals("http://www.soap-host.example/soapservice/serviceport?wsdl") ) {
                oXMLHTTP.open("POST", ser+act, "", "");
                oXMLHTTP.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            } else {
                oXMLHTTP.open("POST", ser, "", "");
                oXMLHTTP.setRequestHeader("Content-Type", "text/xml; charset=UTF8");

            }
            // Counted in bytes of the default charset, not in characters, so letters that take
            // several bytes are counted correctly; on Android that charset is UTF-8.
            oXMLHTTP.setRequestHeader("Content-Length", Integer.toString(XML.getBytes().length));
            oXMLHTTP.setRequestHeader("czmfunction", czmfunction);
            oXMLHTTP.setRequestHeader("Cookie", cookie);
            sentxml = XML;
            if ( REPORT ) {
                Log.i("SENDXML", sentxml);
            }
            oXMLHTTP.send(XML);

            // An HTTP error status sets the flag so that the parsing block below is skipped and
            // this message is returned.
            if ( oXMLHTTP.getStatus() >= 400 ) {
                oXMLHTTP.getErrorMesage();
                hata = true;
                result = "Bağlanti Hatasi: " + oXMLHTTP.getStatus().toString()+", "+oXMLHTTP.getStatusText();
            }
        } catch (Exception er) {
            String mes = er.getMessage();
            timeout = true;
            if ( mes != null && mes.equals("Read timed out") ) {
                result = "Bağlantı Hatası: (504 Gateway read timed out)";
            } else if ( mes != null && mes.equals("Connection timed out") ) {
                result = "Bağlantı Hatası: (408 Connection timed out while reading request)";
            } else {
                result = "Bağlantı Hatası (" + mes +")";
            }
        }
        // Read in every case, including after a failure, so the REPORT log shows whatever text the
        // request object holds.
        receivedxml = oXMLHTTP.getResponseText();
        if ( REPORT ) {
            Log.i("RECEIVED", receivedxml);
        }
        try {

                if (!hata && !timeout ) {
                        // A good status with no parsed document is also an error, which keeps the
                        // lookup below from dereferencing a null document.
                        if (oXMLHTTP.getDoc() == null ) {
                            try {
                                result = "XML içerik alınamadı.  Hata : "+oXMLHTTP.getStatus().toString()+" ("+ oXMLHTTP.getStatus().toString()+") " + oXMLHTTP.getStatusText();
                                hata = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                }
            if ( hata || timeout ) {
                    hata=true;
            } else {
                // The prefixed name is matched literally, so this finds the element only when the
                // reply uses the soap prefix; otherwise the raw text is parsed again by a default,
                // non-namespace-aware builder and ROOT is searched anywhere in that document.
                bodyList = oXMLHTTP.getDoc().getDocumentElement().getElementsByTagName("soap:ROOT");
                if ( bodyList.getLength() == 0 ) {
                    String responseBody = oXMLHTTP.getResponseText( );
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    builder = factory.newDocumentBuilder();
                    InputSource is;
                    is = new InputSource(new StringReader(responseBody));
                    Document doc;
                    doc = builder.parse(is);
                    doc.getDocumentElement().normalize();
                    bodyList = doc.getElementsByTagName("ROOT");
                }
                // Only the first match becomes body. The session is captured once: a header
                // "JSESSIONID=abc; Path=/" is cut at the first ";" to "JSESSIONID=abc", and later
                // replies do not replace it until clearSession runs.
                if ( bodyList!=null && bodyList.getLength() > 0 ) {
                    body =  bodyList.item(0);
                    if ( jsesionId != null && jsesionId.equals("") && oXMLHTTP.readResponseHeader("Set-Cookie") != null ) {
                        jsesionId = oXMLHTTP.readResponseHeader("Set-Cookie");
                        String list[] = jsesionId.split(";");
                        jsesionId = list[0];
                    }
                } else {
                    hata = true;
                    try {
                        result = "Body bulunamadi. Text : "+oXMLHTTP.getResponseText( );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception er) {
            hata = true;
            result = "Exception : "+er.getMessage( );
        }
        return result;
    }

    /**
     * Same flow as send, but with five-minute connect and read timeouts (300000 ms) for large
     * result sets, and it looks for a RECORDS element instead of ROOT.
     */
    public String sendGetResulDataSet(String XML , String act,String czmfunction)
    {
        String result = "";

        sentxml = "";
        receivedxml = "";
        oXMLHTTP = new TCHttpRequest();
        body = null;
        Boolean hata = false;
        Boolean timeout = false;
        if ( jsesionId != null && !jsesionId.equals("")) cookie = jsesionId;

        try
        {
            oXMLHTTP.setConnectTimeout(300000 );
            oXMLHTTP.setReadTimeout(300000 );
            // a full SOAP endpoint is posted to as is, any other server gets the action appended
            if ( !ser.equals("http://www.soap-host.example/soapservice/serviceport?wsdl") ) {
                oXMLHTTP.open("POST", ser+act, "", "");
                oXMLHTTP.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            } else {
                oXMLHTTP.open("POST", ser, "", "");
                oXMLHTTP.setRequestHeader("Content-Type", "text/xml; charset=UTF8");
            }
            oXMLHTTP.setRequestHeader("Content-Length", Integer.toString(XML.getBytes().length));
            oXMLHTTP.setRequestHeader("czmfunction", czmfunction);
            oXMLHTTP.setRequestHeader("Cookie", cookie);
            sentxml = XML;
            if ( REPORT ) {
                Log.i("SENDXML", sentxml);
            }
            oXMLHTTP.send(XML);

            if ( oXMLHTTP.getStatus() >= 400 ) {
                oXMLHTTP.getErrorMesage();
                hata = true;
                result = "Bağlanti Hatasi: " + oXMLHTTP.getStatus().toString()+", "+oXMLHTTP.getStatusText();
            }
        } catch (Exception er) {
            String mes = er.getMessage();
            timeout = true;
            if ( mes != null && mes.equals("Read timed out") ) {
                result = "Bağlantı Hatası: (504 Gateway read timed out)";
            } else if ( mes != null && mes.equals("Connection timed out") ) {
                result = "Bağlantı Hatası: (408 Connection timed out while reading request)";
            } else {
                result = "Bağlantı Hatası (" + mes +")";
            }
        }
        receivedxml = oXMLHTTP.getResponseText();
        if ( REPORT ) {
            Log.i("RECEIVED", receivedxml);
        }
        try{
            if (!hata && !timeout) {
                if (oXMLHTTP.getDoc() == null) {
                    try {
                        result = "XML içerik alınamadı.  Hata : " + oXMLHTTP.getStatus().toString() + " (" + oXMLHTTP.getStatus().toString() + ") " + oXMLHTTP.getStatusText();
                        hata = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if ( hata || timeout ) {
                hata=true;
            } else {
                bodyList = oXMLHTTP.getDoc().getDocumentElement().getElementsByTagName("soap:RECORDS");
                if ( bodyList.getLength() == 0 ) {
                    String responseBody = oXMLHTTP.getResponseText( );
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    builder = factory.newDocumentBuilder();
                    InputSource is;
                    is = new InputSource(new StringReader(responseBody));
                    Document doc;
                    doc = builder.parse(is);
                    doc.getDocumentElement().normalize();
                    bodyList = doc.getElementsByTagName("RECORDS");
                    // recNodeList is filled only on this fallback parse; when soap:RECORDS is
                    // found directly it is left unchanged.
                    recNodeList = doc.getElementsByTagName("REC");
                }
                if ( bodyList!=null && bodyList.getLength() > 0 ) {
                    body =  bodyList.item(0);
                    if ( jsesionId != null && jsesionId.equals("") && oXMLHTTP.readResponseHeader("Set-Cookie") != null ) {
                        jsesionId = oXMLHTTP.readResponseHeader("Set-Cookie");
                        String list[] = jsesionId.split(";");
                        jsesionId = list[0];
                    }
                } else {
                    hata = true;
                    try {
                        result = "Body bulunamadi. Text : "+oXMLHTTP.getResponseText( );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception er) {
            hata = true;
            result = "Exception : "+er.getMessage( );
        }
        return result;
    }
    /**
     * With jsesionId empty, the next successful reply's Set-Cookie header is captured as the new
     * session.
     */
    public static void clearSession() {
        jsesionId = "";
    }


    public static void setXMLRapor(boolean state) {
        SMSoap.REPORT = state;
    }

    /**
     * Writes each public field of type String, Integer, Double, Long, byte[] or Date as
     * <name>value</name>, optionally wrapped in an element named after the class's fully qualified
     * name. Fields of other types and null String, Integer, Double or Long fields are left out,
     * while a null byte[] or Date becomes an empty element.
     */
    public String ObjectToXML(Object ReqTemp, Boolean add_cmd)
    {
        Class reflectedClass = ReqTemp.getClass();

        String XML = "";
        if ( add_cmd ) {
            XML = "<" + reflectedClass.getName() + ">";
        }

        Field fields_b[] = reflectedClass.getFields() ;
        for( int i = 0; i < fields_b.length; i ++)
        {
            Field field=fields_b[i];
            String type=field.getType().getName();
            String value = null;
            try {
                if( type.equals ("java.lang.String") )
                {
                    value = (String)field.get(ReqTemp);
                }
                else if( type.equals("java.lang.Integer") )
                {
                    Integer post = (Integer)field.get(ReqTemp);
                    if (post != null)	{
                        value = post.toString();
                    }
                }
                else if( type.equals("java.lang.Double") )
                {
                    Double post = (Double)field.get(ReqTemp);
                    if (post != null)	{
                        value = FloatToXMLStr(post);
                    }
                }
                else if( type.equals("java.lang.Long") )
                {
                    Long post = (Long)field.get(ReqTemp);
                    if (post != null)	{
                        value = LongToXMLStr(post);
                    }
                }
                else if( type.equals("[B") || type.equals("byte[]") ) //Binary Data
                {
                    byte[] post = (byte[]) field.get(ReqTemp);
                    if ( post != null )
                    {
                        value = new String(post);
                    } else {
                        value = "";
                    }
                }
                else if( type.equals("java.util.Date") )
                {
                    Date post = (Date)field.get(ReqTemp);
                    // DateToXMLStr turns null into "", so a null Date is written as an empty
                    // element rather than left out.
                    value = DateToXMLStr(post);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if ( value != null) {
                if (value.equals("")) {
                    XML = XML + "<" + field.getName() + "></" + field.getName() + ">";
                } else {
                    // & is escaped first so the entities added for < and > are not escaped a
                    // second time; e.g. "a<b&c" becomes "a&lt;b&amp;c".
                    XML = XML + "<" + field.getName() + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + field.getName() + ">";
                }
            }
        }

        if ( add_cmd ) {
            XML = XML + "</" + reflectedClass.getName() + ">";
        }
        return XML;
    }

    /**
     * Builds a form body name=value&... from the same public field types except byte[],
     * URL-encoding each value as UTF-8. A null Date is sent as a single space, which encodes to
     * "+", and Dates use Date.toString rather than the DateToXMLStr pattern. E.g. fields a="x y"
     * and b=5 give "a=x+y&b=5".
     */
    public String ObjectToParameters(Object obj) {
        String ret = "";
        try {
            Class reflectedClass = obj.getClass();

            Field fields_b[] = reflectedClass.getFields() ;
            for( int i = 0; i < fields_b.length; i ++)
            {
                Field field=fields_b[i];
                String type=field.getType().getName();
                String value = null;
                try {
                    if( type.equals ("java.lang.String") )
                    {
                        value = (String)field.get(obj);
                    }
                    else if( type.equals("java.lang.Integer") )
                    {
                        Integer post = (Integer)field.get(obj);
                        if (post != null)	{
                            value = post.toString();
                        }
                    }
                    else if( type.equals("java.lang.Double") )
                    {
                        Double post = (Double)field.get(obj);
                        if (post != null)	{
                            value = post.toString();
                        }
                    }
                    else if( type.equals("java.lang.Long") )
                    {
                        Long post = (Long)field.get(obj);
                        if (post != null)	{
                            value = post.toString();
                        }
                    } else if( type.equals("java.util.Date") )
                    {
                        Date post = (Date)field.get(obj);
                        if (post != null)	{
                            value = post.toString();
                        } else {
                            value = " ";
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if ( value != null ) {
                    value = URLEncoder.encode(value, "UTF-8");
                    if ( i > 0 ) {
                        ret += "&" + field.getName() + "=" + value;
                    } else {
                        ret += field.getName() + "=" + value;
                    }
                }
            }
        } catch ( Exception e ) {

        }
        return ret;
    }

    /**
     * Uses the same dd.MM.yyyy HH:mm:ss pattern that XMLStrToDateTime parses, in the default time
     * zone; a new formatter per call means no SimpleDateFormat instance is shared between threads.
     */
    public String DateToXMLStr(Date post)
    {
        if (post == null) return "";
        SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return  dt.format(post);
    }
    public String FloatToXMLStr(Double FP)
    {
        return FP.toString();
    }
    public String LongToXMLStr(Long FP)
    {
        return FP.toString();
    }
    /**
     * Looks only at the direct children of aNode, starting from body when aNode is null, so a
     * successful send must have run first. It returns the first child with the given name that has
     * at least one child node; an empty element such as <X/> is skipped, and null means no match.
     */
    public SMNode findTag( SMNode aNode, String tagname )
    {
        if ( aNode == null ) {
            aNode = NewNode(body);
        }
        for (int i = 0; i< aNode.getNode().getChildNodes().getLength(); i++) {
            Node tmpNode = aNode.getNode().getChildNodes().item(i);
            if ( tmpNode.getNodeName().equals(tagname) ) {
                if ( tmpNode.getFirstChild() != null ) {
                    return NewNode( tmpNode );
                }
            }
        }
        return null;
    }
    public SMNode NewNode(Node nod) {
        return new SMNode(this, nod );
    }
    public SMNode InitNode( ) {
        return new SMNode(this, body );
    }
    /**
     * Copies each child element's text into the public field of ret with the same name, converted
     * by the field's type; children without a matching field and fields of other types are
     * ignored. Empty text gives 0 for Integer, int and Double and null for Long and Date.
     * Unparsable numbers throw NumberFormatException, a subclass of IllegalArgumentException, so
     * it is caught and printed and that field keeps its value.
     */
    public void XMLToObject(SMNode Rec,Object ret) {
        Field fields_b[] = ret.getClass().getFields();

        for ( int i = 0; i<Rec.getLength();i++)
        {
            SMNode child = Rec.getItem(i);
            Rec.getNodeName();
            String NodeText = child.getNodeText();
            for( int a = 0; a < fields_b.length; a ++)
            {
                if ( fields_b[a].getName().equals( child.getNodeName() ) ) {
                    Field field=fields_b[a];
                    String type=field.getType().getName();
                    try {
                        if( type.equals ("java.lang.String") )
                        {
                            field.set(ret, NodeText);
                        }
                        else if( type.equals("java.lang.Integer") | type.equals("int") )
                        {
                            field.set(ret, XMLStrToInt(NodeText));
                        }
                        else if( type.equals("java.lang.Double") )
                        {
                            field.set(ret, XMLStrToFloat(NodeText));
                        }
                        else if( type.equals("java.lang.Long") )
                        {
                            field.set(ret, XMLStrToLong(NodeText));
                        }
                        else if( type.equals("[B") || type.equals("byte[]") ) //Binary Data
                        {
                            field.set(ret, XMLStrToByte(NodeText));
                        }
                        else if( type.equals("java.util.Date") )
                        {
                            field.set(ret, XMLStrToDateTime(NodeText));
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch ( java.lang.IllegalArgumentException eEx) {
                        eEx.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Like XMLToObject but assigns the raw text to every matching field; for a field that is not a
     * String, Field.set throws IllegalArgumentException, which is caught and printed, and that
     * field is left unchanged.
     */
    public void XMLToObject2(SMNode rec,Object ret) {
        Field fields_b[] = ret.getClass().getFields();

        for ( int i = 0; i<rec.getLength();i++)
        {
            SMNode child = rec.getItem(i);
            rec.getNodeName();
            String NodeText = child.getNodeText();
            for( Field field:fields_b)
            {
                if ( field.getName().equals( child.getNodeName() ) ) {
                    try {
                        field.set(ret, NodeText);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch ( java.lang.IllegalArgumentException eEx) {
                        eEx.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * A default factory is not namespace-aware, so element names keep their prefixes as written.
     */
    public Document stringToDom(String xmlSource)
            throws SAXException, ParserConfigurationException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xmlSource)));
    }
    /**
     * Empty or null text maps to 0.0; other text goes through Double.parseDouble, so "1.5" parses
     * but a comma decimal such as "1,5" throws.
     */
    public Double XMLStrToFloat(String XMLStr)
    {
        if ( XMLStr == null || XMLStr.equals("") ) {
            return 0d;
        } else {
            return Double.parseDouble(XMLStr);
        }
    }
    /**
     * Unlike the Integer and Double helpers, empty or null text maps to null here.
     */
    public Long XMLStrToLong(String XMLStr)
    {
        if ( XMLStr == null || XMLStr.equals("") ) {
            return null;
        } else {
            return Long.parseLong(XMLStr);
        }
    }
    public Integer XMLStrToInt(String XMLStr)
    {
        if ( XMLStr == null || XMLStr.equals("") ) {
            return 0;
        } else {
            return Integer.parseInt(XMLStr);
        }
    }


    /**
     * Uses the default charset, the same one new String(post) uses in ObjectToXML.
     */
    public byte[] XMLStrToByte(String XMLStr)
    {
        return XMLStr.getBytes();
    }

    /**
     * Expects the dd.MM.yyyy HH:mm:ss pattern that DateToXMLStr writes; empty text returns null,
     * and a parse failure is logged at SEVERE and also returns null.
     */
    public Date XMLStrToDateTime(String SMDateStr)
    {
        try {
            if ( SMDateStr == null || SMDateStr.equals("") ) return null;
            SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            return dt.parse(SMDateStr);
        } catch (ParseException ex) {
            Logger.getLogger(SMSoap.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

    }
}
