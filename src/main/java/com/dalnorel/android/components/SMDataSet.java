/*
 * Keeps a list of records, each built by reflection from one data class, with an active index that
 * the typed getters and setters act on, and exchanges these records with a SOAP service through
 * SMSoap. Each server method wraps the active record, nothing, or caller parameters in a request
 * string and sends it under the action namespace, with up to six attempts. It then reads the
 * parsed reply. Records from a reply replace the contents of resultDset, which is this dataset
 * unless setResultDset points elsewhere, while failures are stored in hata on this dataset.
 * isFault screens each reply before parsing, and reset puts a blank record at index 0 so that an
 * active element exists.
 */
package com.dalnorel.android.components;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SMDataSet {
    /**
     * Tag for SMLogger messages from this class.
     */
    private static final String TAG = "PMI::SMDataSet";
    /**
     * Records in server order; activeIndex points into this list, and reset leaves one blank
     * record in it when dataClass can be built.
     */
    private ArrayList<SMData> elements = new ArrayList<SMData>();
    /**
     * Built from an OZELALANLAR reply node as an ozelClass instance; clear does not touch it, so
     * it keeps its last value when a later reply lacks that node.
     */
    private SMData ozelalan;
    /**
     * Class of each record; it needs a public no-argument constructor, since reset and every
     * parser build instances with getConstructor().newInstance().
     */
    public Class<?> dataClass = null;
    /**
     * Optional; when null, OZELALANLAR nodes in replies are ignored.
     */
    private Class<?> ozelClass = null;
    /**
     * Namespace URI handed to every SMSoap send call as its second argument.
     */
    private String action = "";
    /**
     * Index into elements used by getActiveElement; clear and reset set it back to 0.
     */
    private Integer activeIndex = 0;
    /**
     * Last error, set by the server methods and by isFault; no method in this class sets it back
     * to null, so isHata stays true after a failure until setHata(null) is called.
     */
    private SMHata hata = null;
    /**
     * Dataset that parsed replies are loaded into; both constructors point it at this.
     */
    private SMDataSet resultDset = null;
    /**
     * Listener called by doChange; null means no notification.
     */
    private SMDataChangeListener onChange = null;
    /**
     * Raw RECORDS reply node stored by getResulDataSet, whose rows are not converted into
     * elements.
     */
    public SMNode records;

    /**
     * Builds the blank first record through reset before any server call, so getActiveElement
     * works on a new dataset; with no ozelClass, OZELALANLAR replies are skipped.
     */
    public SMDataSet(Class dClass, String soapNsURI) {
        dataClass = dClass;
        action = soapNsURI;
        reset();
        resultDset = this;
    }
    
    /**
     * Same as the two-argument constructor, but also maps OZELALANLAR reply nodes into ozelClass
     * instances that getOzelalan returns.
     */
    public SMDataSet(Class dClass, String soapNsURI, Class ozelClass) {
        dataClass = dClass;
        this.ozelClass = ozelClass;
        action = soapNsURI;
        reset();
        resultDset = this;
    }

    /**
     * Sends parsed records and ozelalan to another dataset; errors still land in this dataset's
     * hata, and isFault then leaves this dataset's records alone.
     */
    public void setResultDset(SMDataSet dset) {
        resultDset = dset;
    }

    /**
     * Holds the fault message and description of the most recent failed call.
     */
    public SMHata getHata() {
        return hata;
    }

    public void setHata(SMHata hata) {
        this.hata = hata;
    }

    /**
     * Reports whether hata is set; check it after each server call, since the methods return
     * nothing.
     */
    public boolean isHata() {
        return hata != null;
    }

    /**
     * Sends the active record with status a under the method name locate, and loads each child of
     * the returned RECORDS node into resultDset as one dataClass instance.
     */
    public void locate() {
        Boolean sendDone = false;
        String fault = "";
        SMSoap sm = new SMSoap();
        String aktifElementXML = "";

        // Six attempts at most; once sendDone is true, the remaining passes skip the body instead
        // of leaving the loop. Example: attempt one throws and fault holds the connection text;
        // attempt two returns an empty string, so fault becomes empty and the reply is parsed.
        for (int j = 0; j < 6; j++) {
            if (sendDone == false) {
                try {
                    // Building the XML sits inside the try, so a failure here, such as no element
                    // at activeIndex, is logged and retried like a network error.
                    aktifElementXML = sm.ObjectToXML(getActiveElement().getObject(), false);
                    String paramStr = "<ROOT>"
                            + "<DEFAULT>"
                            + "<RECORDS>"
                            + "<REC status=\"a\">" + aktifElementXML + "</REC>"
                            + "</RECORDS>"
                            + "</DEFAULT>"
                            + "</ROOT>";
                    // send returns an empty string on success; any other text is treated as the
                    // fault message below.
                    fault = sm.send(paramStr, action, "locate");
                    sendDone = true;
                } catch (Exception ex) {
                    // The exception message is logged, then a fixed connection text becomes the
                    // fault.
                    SMLogger.e(TAG, ex.getMessage(), ex);
                    fault = "Internet Baglanti hatasi.";
                }
            }
        }

        // Reached when all six attempts threw or send returned fault text; resultDset is left
        // unchanged on this path.
        if (fault.equals("") == false) {
            SMLogger.e(TAG, fault);
            hata = new SMHata();
            hata.setFaultMesaj(fault);
            hata.setHataTanim("locate methodunda sorun oluştu.");
        } else {
            // Clearing happens before the response is checked for a fault. A server fault leaves a
            // separate resultDset empty; isFault gives this dataset its blank record back.
            resultDset.clear();
            // InitNode gives the root of the parsed reply; isFault reads it again through its own
            // InitNode call.
            SMNode node = sm.InitNode();
            if (isFault(sm) == false) {
                // RECORDS is looked up by name under the root, so its position among the root's
                // children does not matter.
                SMNode recordNode = node.getItemByName("RECORDS");
                if (recordNode.getNodeName().equals("RECORDS")) {
                    try {
                        for (int i = 0; i < recordNode.getLength(); i++) {
                            SMNode dataNode = recordNode.getItem(i);
                            // A fresh instance for each record node; XMLToObject then fills its
                            // fields from that node.
                            Object obj = resultDset.dataClass.getConstructor().newInstance();
                            sm.XMLToObject(dataNode, obj);
                            SMData rec = new SMData(obj);
                            // resultDset was emptied by clear above, so the reply replaces the old
                            // records instead of adding to them.
                            resultDset.elements.add(rec);
                        }
                        // Runs only when resultDset has an ozelClass; the lookup searches the
                        // reply root, not the RECORDS node.
                        if (resultDset.ozelClass != null) {
                            SMNode recordNode2 = node.getItemByName("OZELALANLAR");
                            if (recordNode2.getNodeName().equals("OZELALANLAR")) {
                                Object obj2 = resultDset.ozelClass.getConstructor().newInstance();
                                SMData rec2 = new SMData(obj2);
                                sm.XMLToObject(recordNode2, obj2);
                                resultDset.ozelalan = rec2;
                            }
                        }
                    } catch (NoSuchMethodException ex) {
                        // Reflection failures are logged and stop parsing; records added before
                        // the failure stay in resultDset, and hata is not set.
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SecurityException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InstantiationException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalArgumentException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // Without RECORDS, a FAULT first child supplies the message from its second
                    // child.
                    node = sm.InitNode();
                    node = node.getItem(0);
                    if (node.getNodeName().equals("FAULT")) {
                        ParHataReturn hataAlan = new ParHataReturn();
                        sm.XMLToObject(node, hataAlan);
                        node = node.getItem(1);
                        fault = node.getNodeText();
                        SMLogger.e(TAG, "Hata :" + fault);
                        hata = new SMHata();
                        hata.setFaultMesaj(fault);
                        hata.setHataTanim("locate methodunda Sunucudan hata mesajı dondu.");
                    }
                }
            }
        }
    }

    /**
     * Sends the same locate request as locate, but through sendGetResulDataSet, and keeps the
     * reply root itself in resultDset.records instead of building elements from it.
     */
    public void getResulDataSet() {
        Boolean sendDone = false;
        String fault = "";
        SMSoap sm = new SMSoap();

        // Same six-attempt loop with the sendDone flag as in locate.
        for (int j = 0; j < 6; j++) {
            if (sendDone == false) {
                try {
                    String paramStr = "<ROOT><DEFAULT><RECORDS><REC status=\"a\">" + sm.ObjectToXML(getActiveElement().getObject(), false) + "</REC></RECORDS></DEFAULT></ROOT>";
                    fault = sm.sendGetResulDataSet(paramStr, action, "locate");
                    sendDone = true;
                } catch (Exception ex) {
                    SMLogger.e(TAG, ex.getMessage(), ex);
                    fault = "Internet Baglanti hatasi.";
                }
            }
        }

        if (fault.equals("") == false) {
            SMLogger.e(TAG, fault);
            hata = new SMHata();
            hata.setFaultMesaj(fault);
            hata.setHataTanim("locate methodunda sorun oluştu.");
        } else {
            // After this clear, resultDset has no elements unless isFault puts back the blank
            // record, because the records path below adds none.
            resultDset.clear();
            SMNode node = sm.InitNode();
            if (isFault(sm) == false) {

                // Here the reply root itself must be named RECORDS, unlike locate, which looks for
                // a RECORDS child.
                if (node.getNodeName().equals("RECORDS")) {
                    try {
                        resultDset.records = node;
                        if (resultDset.ozelClass != null) {
                            // OZELALANLAR is searched for among the children of the RECORDS root.
                            SMNode recordNode2 = node.getItemByName("OZELALANLAR");
                            if (recordNode2.getNodeName().equals("OZELALANLAR")) {
                                Object obj2 = resultDset.ozelClass.getConstructor().newInstance();
                                SMData rec2 = new SMData(obj2);
                                sm.XMLToObject(recordNode2, obj2);
                                resultDset.ozelalan = rec2;
                            }
                        }
                    } catch (NoSuchMethodException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SecurityException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InstantiationException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalArgumentException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    node = sm.InitNode();
                    node = node.getItem(0);
                    if (node.getNodeName().equals("FAULT")) {
                        ParHataReturn hataAlan = new ParHataReturn();
                        sm.XMLToObject(node, hataAlan);
                        node = node.getItem(1);
                        fault = node.getNodeText();
                        SMLogger.e(TAG, "Hata :" + fault);
                        hata = new SMHata();
                        hata.setFaultMesaj(fault);
                        hata.setHataTanim("locate methodunda Sunucudan hata mesajı dondu.");
                    }
                }
            }
        }
    }

    /**
     * Asks the server for a new record: the REC element goes out empty, and the returned records
     * replace the contents of resultDset.
     */
    public void append() {
        String fault = "";
        SMSoap sm = new SMSoap();
        String paramStr = "";
        // Setting i to 10 ends the loop after the first send that does not throw: after i++ the
        // test 11 < 6 fails. Six thrown attempts leave the connection text in fault.
        for (int i = 0; i < 6; i++) {
            try {
                // The request does not depend on the loop, so each retry rebuilds the same string.
                paramStr = "<ROOT>"
                        + "<DEFAULT>"
                        + "<RECORDS>"
                        + "<REC status=\"a\"></REC>"
                        + "</RECORDS>"
                        + "</DEFAULT>"
                        + "</ROOT>";
                fault = sm.send(paramStr, action, "append");
                i = 10;
            } catch (Exception ex) {
              SMLogger.e(TAG,"(append) internet bağlantı hatası.", ex);
                fault = "(append) internet bağlantı hatası.";
            }
        }

        // Unlike locate, a send fault is not logged here, only stored in hata.
        if (!fault.equals("")) {
            hata = new SMHata();
            hata.setFaultMesaj(fault);
            hata.setHataTanim("append methodunda hata alındı.");
        } else {

            resultDset.clear();
            SMNode node = sm.InitNode();
            if (isFault(sm) == false) {
                SMNode recordNode = node.getItemByName("RECORDS");
                if (recordNode.getNodeName().equals("RECORDS")) {
                    try {
                        for (int i = 0; i < recordNode.getLength(); i++) {
                            SMNode dataNode = recordNode.getItem(i);
                            Object obj = resultDset.dataClass.getConstructor().newInstance();
                            sm.XMLToObject(dataNode, obj);
                            SMData rec = new SMData(obj);
                            resultDset.elements.add(rec);
                        }
                        if (resultDset.ozelClass != null) {
                            SMNode recordNode2 = node.getItemByName("OZELALANLAR");
                            if (recordNode2.getNodeName().equals("OZELALANLAR")) {
                                Object obj2 = resultDset.ozelClass.getConstructor().newInstance();
                                SMData rec2 = new SMData(obj2);
                                sm.XMLToObject(recordNode2, obj2);
                                resultDset.ozelalan = rec2;
                            }
                        }
                    } catch (NoSuchMethodException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SecurityException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InstantiationException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalArgumentException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    node = sm.InitNode();
                    node = node.getItem(0);
                    if (node.getNodeName().equals("FAULT")) {
                      ParHataReturn hataAlan = new ParHataReturn();
                        sm.XMLToObject(node, hataAlan);
                       // The second child of the FAULT node carries the message text.
                       fault = node.getItem(1).getNodeText();
                        hata = new SMHata();
                        hata.setFaultMesaj(fault);
                        hata.setHataTanim("(append) Sunucu hata mesajı döndü.");
                    }
                }
            }
        }
    }

    /**
     * Sends the active record with status m under the method name post. The XML is built once,
     * outside the try, so any exception from it reaches the caller instead of being retried.
     */
    public void post() {
        SMSoap sm = new SMSoap();
        String fault = "";
        String paramStr = "";
        Object post = getActiveElement().getObject();
        Boolean isObject = false;
        // isObject is false, the same flag that the other methods give ObjectToXML.
        String postXML = sm.ObjectToXML(post, isObject);
        paramStr = ("<ROOT>"
                + "<DEFAULT>"
                + "<RECORDS>"
                + "<REC status=\"m\">" + postXML + "</REC>"
                + "</RECORDS>"
                + "</DEFAULT>"
                + "</ROOT>");

        for (int j = 0; j < 6; j++) {
            try {
                fault = sm.send(paramStr, action, "post");
                j = 10;
            } catch (Exception ex) {
                SMLogger.e(TAG,"(Post) Internet baglantı hatası.", ex);
                fault = "(Post) Internet baglantı hatası.";
            }
        }

        if (!fault.equals("")) {
            hata = new SMHata();
            hata.setFaultMesaj(fault);
            hata.setHataTanim("(post) post methodunda sorun oluştu.");
        } else {
            resultDset.clear();
            SMNode node = sm.InitNode();
            if (isFault(sm) == false) {
                SMNode recordNode;
                // Set only when a RECORDS child was found and its name was read without an
                // exception.
                Boolean isRecordNode = false;
                try {
                    recordNode = node.getItemByName("RECORDS");
                    // reading the name fails when the node is missing
                    recordNode.getNodeName().equals("RECORDS");
                    isRecordNode = true;
                } catch (Exception e) {
                    // Fallback so that recordNode is assigned; the FAULT check below starts again
                    // from InitNode.
                    recordNode = node.getItem(0);
                }

                if (isRecordNode) {
                    try {
                        // Each child of RECORDS becomes one dataClass record in resultDset, as in
                        // locate.
                        for (int i = 0; i < recordNode.getLength(); i++) 
                        {
                            SMNode dataNode = recordNode.getItem(i);
                            Object obj = resultDset.dataClass.getConstructor().newInstance();
                            sm.XMLToObject(dataNode, obj);
                            SMData rec = new SMData(obj);
                            resultDset.elements.add(rec);
                        }
                        if (resultDset.ozelClass != null) {
                            SMNode recordNode2 = node.getItemByName("OZELALANLAR");
                            if (recordNode2.getNodeName().equals("OZELALANLAR")) {
                                Object obj2 = resultDset.ozelClass.getConstructor().newInstance();
                                SMData rec2 = new SMData(obj2);
                                sm.XMLToObject(recordNode2, obj2);
                                resultDset.ozelalan = rec2;
                            }
                        }
                    } catch (NoSuchMethodException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SecurityException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InstantiationException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalArgumentException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    node = sm.InitNode();
                    node = node.getItem(0);
                    if (node.getNodeName().equals("FAULT")) {
                        ParHataReturn hataAlan = new ParHataReturn();
                        sm.XMLToObject(node, hataAlan);
                        fault = node.getItem(1).getNodeText();
                        hata = new SMHata();
                        hata.setFaultMesaj(fault);
                        hata.setHataTanim("(post) Sunucu hata mesajı dondu.");
                    }
                }
            }
        }
    }

    /**
     * Sends the active record with status a under the method name delete; any records in the reply
     * replace the contents of resultDset, as in locate.
     */
    public void delete() {
        String fault = "";
        SMSoap sm = new SMSoap();
        String deleteParam = sm.ObjectToXML(getActiveElement().getObject(), false);
        String paramStr = "<ROOT>"
                + "<DEFAULT>"
                + "<RECORDS>"
                + "<REC status=\"a\">" + deleteParam + "</REC>"
                + "</RECORDS>"
                + "</DEFAULT>"
                + "</ROOT>";
        // Failed attempts print a stack trace and set the fault to a fixed text instead of going
        // through SMLogger.
        for (int i = 0; i < 6; i++) {
            try {
                fault = sm.send(paramStr, action, "delete");
                i=10;
            } catch (Exception ex) {
                ex.printStackTrace();
                fault = "Hata";
            }
        }

        if (!fault.equals("")) {
            hata = new SMHata();
            hata.setFaultMesaj(fault);
            hata.setHataTanim("(delete) delete methodunda hata oluştu.");
        } else {
            resultDset.clear();
            SMNode node = sm.InitNode();
            if (isFault(sm) == false) {
                SMNode recordNode = node.getItemByName("RECORDS");
                if (recordNode.getNodeName().equals("RECORDS")) {
                    try {
                        for (int i = 0; i < recordNode.getLength(); i++) {
                            SMNode dataNode = recordNode.getItem(i);
                            Object obj = resultDset.dataClass.getConstructor().newInstance();
                            sm.XMLToObject(dataNode, obj);
                            SMData rec = new SMData(obj);
                            resultDset.elements.add(rec);
                        }
                        if (resultDset.ozelClass != null) {
                            SMNode recordNode2 = node.getItemByName("OZELALANLAR");
                            if (recordNode2.getNodeName().equals("OZELALANLAR")) {
                                Object obj2 = resultDset.ozelClass.getConstructor().newInstance();
                                SMData rec2 = new SMData(obj2);
                                sm.XMLToObject(recordNode2, obj2);
                                resultDset.ozelalan = rec2;
                            }
                        }
                    } catch (NoSuchMethodException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SecurityException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InstantiationException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalArgumentException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    node = sm.InitNode();
                    node = node.getItem(0);
                    if (node.getNodeName().equals("FAULT")) {
                        ParHataReturn hataAlan = new ParHataReturn();
                        sm.XMLToObject(node, hataAlan);
                        fault = node.getItem(1).getNodeText();
                        hata = new SMHata();
                        hata.setFaultMesaj(fault);
                        hata.setHataTanim("(delete) delete methodunda hata oluştu.");
                    }
                }
            }
        }
    }

    /**
     * Calls the server method named by the caller, with the active record turned into parameters
     * by ObjectToParameters instead of being wrapped in a REC element.
     */
    public void callMethod(String methodName) {
        String fault = "";
        SMSoap sm = new SMSoap();
        String paramStr = sm.ObjectToParameters(getActiveElement().getObject());

        for (int i = 0; i < 6; i++) {
            try {
                // methodName goes to send as the operation name; the loop exits on the first call
                // that does not throw.
                fault = sm.send(paramStr, action, methodName);
                i = 10;
            } catch (Exception ex) {
                fault = "( callMethod ) Internet Bağlantı Hatası";
                SMLogger.e(TAG, "( callMethod ) Internet Bağlantı Hatası");
            }
        }

        if (!fault.equals("")) {
            hata = new SMHata();
            hata.setFaultMesaj(fault);
            hata.setHataTanim("(callMethod) sorgusunda hata oluştur.");
        } else {
            resultDset.clear();
            SMNode node = sm.InitNode();
            if (isFault(sm) == false) {
                // Records are read straight from a root named ROOT, not from a RECORDS child.
                // Example: a ROOT with children A, B and OZELALANLAR gives two records, plus
                // ozelalan when ozelClass is set.
                if (node.getNodeName().equals("ROOT")) {
                    try {
                        // Every child of ROOT becomes a dataClass record, except an OZELALANLAR
                        // child, which is mapped into ozelalan only.
                        for (int i = 0; i < node.getLength(); i++) {
                            SMNode recordNode = node.getItem(i);
                            if (recordNode.getNodeName().equals("OZELALANLAR")) continue;
                            Object obj = resultDset.dataClass.getConstructor().newInstance();
                            sm.XMLToObject(recordNode, obj);
                            SMData rec = new SMData(obj);
                            resultDset.elements.add(rec);
                        }
                        if (resultDset.ozelClass != null) {
                            SMNode recordNode2 = node.getItemByName("OZELALANLAR");
                            if (recordNode2.getNodeName().equals("OZELALANLAR")) {
                                Object obj2 = resultDset.ozelClass.getConstructor().newInstance();
                                SMData rec2 = new SMData(obj2);
                                sm.XMLToObject(recordNode2, obj2);
                                resultDset.ozelalan = rec2;
                            }
                        }
                    } catch (NoSuchMethodException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SecurityException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InstantiationException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalArgumentException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    node = sm.InitNode();
                    node = node.getItem(0);
                    if (node.getNodeName().equals("FAULT")) {
                        ParHataReturn hataAlan = new ParHataReturn();
                        sm.XMLToObject(node, hataAlan);
                        fault = node.getItem(1).getNodeText();
                        hata = new SMHata();
                        hata.setFaultMesaj(fault);
                        hata.setHataTanim("(call Method)  call methodunda hata oluştu.");
                    } else if (node.getNodeName().equals("msg")) {
                        ParLoginReturn loginAlan = new ParLoginReturn();
                        sm.XMLToObject(node, loginAlan);
                    }
                }
            }
        }
    }

    /**
     * Same as callMethod(String), but sends paramStr exactly as given, so the active record is not
     * read and the dataset may hold no elements.
     */
    public void callMethod(String methodName, String paramStr) {
        String fault = "";
        SMSoap sm = new SMSoap();
        for (int i = 0; i < 6; i++) {
            try {
                fault = sm.send(paramStr, action, methodName);
                i = 10;
            } catch (Exception ex) {
                SMLogger.e(TAG,"( callMethod ) Internet Bağlantı Hatası", ex);
                fault = "( callMethod ) Internet Bağlantı Hatası";
            }
        }

        if (!fault.equals("")) {
            hata = new SMHata();
            hata.setFaultMesaj(fault);
            // This description names a connection error even when send returned fault text from
            // the server.
            hata.setHataTanim("(callMethod) Internet bağlantı hatası.");
        } else {
            resultDset.clear();
            SMNode node = sm.InitNode();
            if (isFault(sm) == false) {
                if (node.getNodeName().equals("ROOT")) {
                    try {
                        for (int i = 0; i < node.getLength(); i++) {
                            SMNode recordNode = node.getItem(i);
                            if (recordNode.getNodeName().equals("OZELALANLAR")) continue;
                            Object obj = resultDset.dataClass.getConstructor().newInstance();
                            sm.XMLToObject(recordNode, obj);
                            SMData rec = new SMData(obj);
                            resultDset.elements.add(rec);
                        }
                        if (resultDset.ozelClass != null) {
                            SMNode recordNode2 = node.getItemByName("OZELALANLAR");
                            if (recordNode2.getNodeName().equals("OZELALANLAR")) {
                                Object obj2 = resultDset.ozelClass.getConstructor().newInstance();
                                SMData rec2 = new SMData(obj2);
                                sm.XMLToObject(recordNode2, obj2);
                                resultDset.ozelalan = rec2;
                            }
                        }
                    } catch (NoSuchMethodException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SecurityException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InstantiationException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalArgumentException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    node = sm.InitNode();
                    node = node.getItem(0);
                    if (node.getNodeName().equals("FAULT")) {
                        ParHataReturn hataAlan = new ParHataReturn();
                        sm.XMLToObject(node, hataAlan);
                        fault = node.getItem(1).getNodeText();
                        hata = new SMHata();
                        hata.setFaultMesaj(fault);
                        hata.setHataTanim("(Call Method) Sunucu hata mesajı döndü.");
                    } else if (node.getNodeName().equals("msg")) {
                        ParLoginReturn loginAlan = new ParLoginReturn();
                        sm.XMLToObject(node, loginAlan);
                    }
                }
            }
        }
    }

    /**
     * ArrayList throws IndexOutOfBoundsException when index is outside 0 to getRecordCount() - 1,
     * and a null index fails on unboxing.
     */
    public SMData getElement(Integer index) {
        return elements.get(index);
    }

    /**
     * A null property value comes back as an empty string, so callers never get null here.
     */
    public String getString(String propertyName) {
        String u = this.getActiveElement().getString(propertyName);
        return u == null ? "" : u;
    }

    public Integer getInteger(String propertyName) {
        Integer u = 0;
        // Returns the value of SMData.getInteger as it is; the initial 0 is not a fallback.
        u = this.getActiveElement().getInteger(propertyName);

        return u;
    }

    public Date getDate(String propertyName) {
        // Passes the active record's value through with no null replacement, unlike getString.
        return this.getActiveElement().getDate(propertyName);
    }

    public void setValue(String propertyName, Object message) {
        // Changes only the active record in memory; post sends it to the server.
        this.getActiveElement().setValue(propertyName, message);
    }

    // selects the record that the getters and setters work on
    public SMData setActiveElement(Integer index) {
        // No bounds check: the index is stored first, so an out-of-range value stays active, and
        // the getActiveElement call here throws.
        activeIndex = index;
        return getActiveElement();
    }

    public SMData getActiveElement() {
        // The typed accessors and locate, getResulDataSet, post, delete and callMethod(String) all
        // read the record through this method.
        return getElement(activeIndex);
    }

    /**
     * Leaves one blank dataClass record at index 0. If the constructor cannot be called, the
     * failure is logged and the list stays empty.
     */
    public void reset() {
        elements.clear();
        activeIndex = 0;
        try {            
            Object obj = dataClass.getConstructor().newInstance();
            SMData rec = new SMData(obj);
            elements.add(rec);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(SMDataSet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true, and sets hata, both for an empty response and for a FAULT first child. Callers
     * parse records only when this returns false. When results load into this dataset, which the
     * caller has just cleared, the blank record of reset() is put back.
     */
    private boolean isFault(SMSoap sm) {
        // Takes a fresh InitNode root, so the caller's node variable is not moved.
        SMNode node = sm.InitNode();
        node = node.getItem(0);
        // With no first child, an empty reply is reported as an error instead of as zero records.
        if (node == null) {
            hata = new SMHata();
            hata.setFaultMesaj("Kayıt Yok");
            hata.setHataTanim("Sunucu hata mesajı dondu.");
            if (resultDset == this) reset();
            return true;
        }
        if (node.getNodeName().equals("FAULT")) {
            ParHataReturn hataAlan = new ParHataReturn();
            sm.XMLToObject(node, hataAlan);
            // The message comes from the DESC child, found by name, not from the second child that
            // the other FAULT branches use.
            SMNode nnode = node.getItemByName("DESC");
            String fault = nnode.getNodeText();
            SMNode codeNode = node.getItemByName("CODE");
            hata= new SMHata();
            // Only the code 9997 is copied into hata; any other CODE value is not copied.
            if(codeNode != null){
                if (codeNode.getNodeName().equals("CODE")){
                    String code = codeNode.getNodeText();
                    if(code.equals("9997")){
                        hata.setCode("9997");
                    }
                }
            }
            hata.setFaultMesaj(fault);
            hata.setHataTanim("Sunucu hata mesajı dondu.");
            if (resultDset == this) reset();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike reset, leaves no blank record, and ozelalan and records keep their old values.
     */
    private void clear() {        
        elements.clear();
        activeIndex = 0;
    }

    /**
     * Counts elements only; rows kept in records by getResulDataSet are not counted.
     */
    public Integer getRecordCount() {
        return elements.size();
    }

    public void setOnChange(SMDataChangeListener dsetChange) {
        onChange = dsetChange;
    }

    /**
     * None of the server methods in this class call this, so callers fire it after loading data.
     */
    public void doChange() {
        if (onChange != null) {
            onChange.onDataChange(this);
        }
    }
    /**
     * Null until a reply with OZELALANLAR is parsed into this dataset while ozelClass is set.
     */
    public SMData getOzelalan(){
        return ozelalan;
    }
}
