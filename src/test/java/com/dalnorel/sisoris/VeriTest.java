/*
 * Tests the data layer directly: SMDataSet calls, the SMSorgu wrapper, SMSoap and TCHttpRequest
 * conversions, settings readers and small utilities. Most calls go to the local hospital server
 * from UygulamaTesti; the request and entity tests start their own HttpServer on a loopback port
 * so they control exact response bodies and status codes. sorgu drives an asynchronous SMSorgu
 * through bekle until its callback fires. Tests that repoint "hizmet_sunucusu" call
 * SMConfig.loadServer afterwards, since requests use the address it loaded.
 */
package com.dalnorel.sisoris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalnorel.android.components.Ayar;
import com.dalnorel.android.components.Kurum;
import com.dalnorel.android.components.SMActivity;
import com.dalnorel.android.components.SMConfig;
import com.dalnorel.android.components.SMConfig_old;
import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.android.components.SMNode;
import com.dalnorel.android.components.SMSoap;
import com.dalnorel.android.components.SMSorgu;
import com.dalnorel.android.components.SMUtils;
import com.dalnorel.android.components.SMXMLHandler;
import com.dalnorel.android.components.SorguResult;
import com.dalnorel.android.components.TCHttpRequest;
import com.dalnorel.sisoris.parametre.ParKulBilgiGetir;
import com.dalnorel.sisoris.parametre.ParKulBilgiGetirReturn;
import com.dalnorel.sisoris.parametre.RISParHastaListeReturn;
import com.dalnorel.sisoris.parametre.RISParHastaListeSorgu;
import com.dalnorel.sisoris.parametre.RISParKBSReturn;
import com.dalnorel.sisoris.parametre.RISParKBSSorgu;
import com.dalnorel.sisoris.parametre.RISParKaydetSorgu;
import com.dalnorel.sisoris.parametre.RISParSablonReturn;
import com.dalnorel.sisoris.parametre.RISParSablonSorgu;
import com.dalnorel.sisoris.parametre.RISParSonucAckReturn;
import com.dalnorel.sisoris.parametre.RISParSonucAckSorgu;
import com.dalnorel.sisoris.parametre.RISParonayUTReturn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

public class VeriTest extends UygulamaTesti {

    /** Runs the call through SMSorgu, as the screens do, and waits for its result. */
    private static SMDataSet sorgu(Activity act, SMDataSet dset, SMDataSet sonuc, String cagri, String... metot) {
        // A one-element array so the anonymous callback can store the result.
        SMDataSet[] gelen = new SMDataSet[1];
        SorguResult sonucu = new SorguResult() {
            @Override
            public void onResultExecution(SMDataSet dataset) {
                gelen[0] = dataset;
            }

            @Override
            public void onBeforeExecution(Activity a, SMDataSet dataset) {
            }
        };
        SMSorgu s = act == null ? new SMSorgu(dset, sonuc, sonucu) : new SMSorgu(act, dset, sonuc, sonucu);
        // The call name goes first, then its arguments, e.g. "callMetodXml", "SablonAc",
        // "rp_key=R5&base64=0" gives three entries.
        String[] parametre = new String[metot.length + 1];
        parametre[0] = cagri;
        System.arraycopy(metot, 0, parametre, 1, metot.length);
        s.execute(parametre);
        bekle(() -> gelen[0] != null);
        return gelen[0];
    }

    /**
     * A report query for one exam key on the same action the report screen saves to.
     */
    private static SMDataSet rapor(String fsKey) {
        SMDataSet dset = new SMDataSet(RISParSonucAckSorgu.class, "tekonayAction.do");
        dset.setValue("FS_KEY", fsKey);
        return dset;
    }

    @Test
    public void veriKumesiCagrilari() {
        girisYap("doktor", "1234");
        SMDataSet liste = new SMDataSet(RISParKBSSorgu.class, "kartara.do");
        liste.setValue("TYPE", "841");
        SMDataSet salonlar = sorgu(null, liste, new SMDataSet(RISParKBSReturn.class, ""), "locate");
        // The KBS query returns three rooms; index 1 is the tomography room.
        assertEquals(3, (int) salonlar.getRecordCount());
        assertEquals("Tomografi Salonu", salonlar.getElement(1).getString("SALONADI"));

        SMDataSet hastalar = new SMDataSet(RISParHastaListeSorgu.class, "hastaListe.do");
        hastalar.setValue("TARIH1", "01.01.2000");
        SMDataSet kayitlar = sorgu(null, hastalar, new SMDataSet(RISParHastaListeReturn.class, ""), "getResulDataSet");
        // The patient list has 45 records, so index 44 is the last REC node.
        assertEquals(45, (int) kayitlar.records.getLength());
        assertEquals("REC", kayitlar.records.getItem(44).getNodeName());

        // append on exam 106 leaves one new record to fill.
        SMDataSet yeni = sorgu(null, rapor("106"), new SMDataSet(RISParSonucAckReturn.class, ""), "append");
        assertEquals(1, (int) yeni.getRecordCount());
        SMDataSet kayit = new SMDataSet(RISParKaydetSorgu.class, "tekonayAction.do");
        kayit.setValue("FS_KEY", "106");
        kayit.setValue("SONUCACK", "UmFwb3I=");
        kayit.setValue("DOLAYKEY", "D3");
        // post stores the encoded text and approver; locate then reads it back unchanged.
        assertFalse(sorgu(null, kayit, new SMDataSet(RISParonayUTReturn.class, ""), "post").isHata());
        assertEquals("UmFwb3I=", sorgu(null, rapor("106"), new SMDataSet(RISParSonucAckReturn.class, ""), "locate").getString("SONUCACK"));
        sorgu(null, rapor("106"), new SMDataSet(RISParonayUTReturn.class, ""), "delete");
        // After delete the stored report reads back empty.
        assertEquals("", sorgu(null, rapor("106"), new SMDataSet(RISParSonucAckReturn.class, ""), "locate").getString("SONUCACK"));

        SMDataSet bilgi = sorgu(null, new SMDataSet(ParKulBilgiGetir.class, "webtop.do"), new SMDataSet(ParKulBilgiGetirReturn.class, ""),
                "callMethod", "getKullaniciLisansBilgi");
        assertEquals("Dr. Ayşe Demir", bilgi.getString("usad"));
        SMDataSet sablon = sorgu(null, new SMDataSet(RISParSablonSorgu.class, "SablonService.do"), new SMDataSet(RISParSablonReturn.class, ""),
                "callMetodXml", "SablonAc", "rp_key=R5&base64=0");
        assertEquals("Kardiyotorasik oran normaldir. Sinüsler açıktır.", sablon.getString("secimler"));
    }

    @Test
    public void hataYollari() {
        SMDataSet oturumsuz = new SMDataSet(RISParKBSSorgu.class, "kartara.do");
        // Without a login the server answers code 9997.
        oturumsuz.locate();
        assertEquals("9997", oturumsuz.getHata().getCode());
        assertEquals("Oturum sonlandı.", oturumsuz.getHata().getFaultMesaj());
        // a fault leaves the dataset its blank record, so the next call can still be built
        assertEquals(1, (int) oturumsuz.getRecordCount());
        // post on the same dataset fails with the same session message.
        oturumsuz.post();
        assertEquals("Oturum sonlandı.", oturumsuz.getHata().getFaultMesaj());

        girisYap("doktor", "1234");
        SMDataSet bilinmeyen = new SMDataSet(RISParKBSSorgu.class, "yok.do");
        bilinmeyen.locate();
        // An unknown action has no code, only a message.
        assertNull(bilinmeyen.getHata().getCode());
        assertTrue(bilinmeyen.getHata().getFaultMesaj().startsWith("Bilinmeyen işlem"));

        SMDataSet bos = new SMDataSet(RISParHastaListeSorgu.class, "hastaListe.do");
        SMDataSet bosSonuc = new SMDataSet(RISParHastaListeReturn.class, "");
        bos.setResultDset(bosSonuc);
        bos.setValue("AD", "kimseyok");
        // A filter matching nobody yields "Kayıt Yok" and leaves records null.
        bos.getResulDataSet();
        assertEquals("Kayıt Yok", bos.getHata().getFaultMesaj());
        assertNull(bosSonuc.records);
        // Clearing the filter fills the same result dataset with all 45 records.
        bos.setValue("AD", "");
        bos.getResulDataSet();
        assertEquals(45, (int) bosSonuc.records.getLength());
        assertTrue(bos.isHata());

        // Port 1 has no listener, so the next call fails with a connection error once loadServer
        // picks up the new address.
        android.preference.PreferenceManager.getDefaultSharedPreferences(SMConfig.context).edit()
                .putString("hizmet_sunucusu", "http://127.0.0.1:1/ek/").commit();
        SMConfig.loadServer();
        SMDataSet kapali = new SMDataSet(RISParKBSSorgu.class, "kartara.do");
        kapali.locate();
        assertTrue(kapali.getHata().getFaultMesaj().startsWith("Bağlantı Hatası"));
    }

    @Test
    public void oturumBitinceUyariVeYenidenBaslatma() {
        // No login before this, so the call below ends the session.
        PacsWebView ekran = ac(PacsWebView.class, new Intent().putExtra("HST_KEY", "7001").putExtra("TETKIKADI", "Grafi"));
        SMDataSet dset = sorgu(ekran, new SMDataSet(RISParKBSSorgu.class, "kartara.do"), new SMDataSet(RISParKBSReturn.class, ""), "locate");
        assertEquals("9997", dset.getHata().getCode());
        AlertDialog uyari = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sistemden Logout Olundu.", shadowOf(uyari).getMessage().toString());
        // Confirming the logout dialog finishes the screen, starts Login and empties the static
        // activity list.
        uyari.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ekran.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SMActivity.activities.isEmpty());
    }

    /**
     * Fields cover each type the conversions handle; yok stays null, ilkel is a primitive and
     * tarih is set per test.
     */
    public static class Alanlar {
        public String metin = "", bos = "", yok;
        public Integer sayi = 7;
        public int ilkel;
        public Double kesir = 1.5;
        public Long uzun = 9L;
        public Date tarih;
        public byte[] veri = "ab".getBytes();
    }

    @Test
    public void nesneXmlVeParametreCevirileri() throws Exception {
        SMSoap soap = new SMSoap();
        Alanlar a = new Alanlar();
        a.metin = "Çay & Su <sıcak>";
        a.tarih = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse("05.03.2026 14:07:09");
        // Null fields and the primitive int are not written; &, < and > are escaped, dates use
        // dd.MM.yyyy HH:mm:ss and bytes are written as text.
        assertEquals("<metin>Çay &amp; Su &lt;sıcak&gt;</metin><bos></bos><sayi>7</sayi><kesir>1.5</kesir><uzun>9</uzun>"
                + "<tarih>05.03.2026 14:07:09</tarih><veri>ab</veri>", soap.ObjectToXML(a, false));
        // Parameters are URL-encoded as UTF-8; veri is left out and the date is sent as
        // Date.toString().
        assertEquals("metin=%C3%87ay+%26+Su+%3Cs%C4%B1cak%3E&bos=&sayi=7&kesir=1.5&uzun=9&tarih="
                + URLEncoder.encode(a.tarih.toString(), "UTF-8"), soap.ObjectToParameters(a));

        // The element holds one child for each field the conversion fills, including an empty one.
        SMNode rec = soap.NewNode(soap.stringToDom("<REC><metin>Su</metin><sayi>12</sayi><ilkel>3</ilkel><kesir>2.25</kesir>"
                + "<uzun>40</uzun><tarih>01.02.2026 10:00:00</tarih><veri>xy</veri><bos></bos></REC>").getDocumentElement());
        Alanlar b = new Alanlar();
        soap.XMLToObject(rec, b);
        assertEquals("Su", b.metin);
        assertEquals(Integer.valueOf(12), b.sayi);
        assertEquals(3, b.ilkel);
        assertEquals(Double.valueOf(2.25), b.kesir);
        assertEquals(Long.valueOf(40), b.uzun);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse("01.02.2026 10:00:00"), b.tarih);
        assertArrayEquals("xy".getBytes(), b.veri);
        // An empty element sets its field to null, not "".
        assertNull(b.bos);
    }

    @Test
    public void turkceKarakterVarliklariCevrilir() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            // The body mixes numeric character references with a bare ampersand and escaped angle
            // brackets.
            byte[] b = "<a>&#199;&#231;&#286;&#287;&#304;&#305;&#214;&#246;&#350;&#351;&#220;&#252;&#26; & &lt;b&gt;</a>".getBytes(StandardCharsets.UTF_8);
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        try {
            TCHttpRequest istek = new TCHttpRequest();
            istek.open("POST", "http://127.0.0.1:" + s.getAddress().getPort() + "/x?y=1", "", "");
            istek.send("z");
            // Each reference in the response text becomes its character, the last as an
            // underscore, and the bare & is escaped so the text still parses.
            assertEquals("<a>ÇçĞğİıÖöŞşÜü_ &amp; &lt;b&gt;</a>", istek.getResponseText());
            // getDoc parses the response, so its text content is unescaped.
            assertEquals("ÇçĞğİıÖöŞşÜü_ & <b>", istek.getDoc().getDocumentElement().getTextContent());
        } finally {
            s.stop(0);
        }
    }

    @Test
    public void ayarlar() {
        Kurum kurum = new Kurum();
        kurum.setHbysurl("http://h:1/ek/");
        kurum.setPacsurl("http://h:1/pacs/");
        kurum.setLisno("9");
        kurum.setLisans("Deneme");
        kurum.setSehir("Van");
        SMConfig.setKurum(kurum);
        assertEquals("Van", SMConfig.getParameterValue("sehir"));
        // SMConfig returns "" for an unknown parameter, SMConfig_old returns null.
        assertEquals("", SMConfig.getParameterValue("tanimsiz"));
        SMConfig_old.context = RuntimeEnvironment.getApplication();
        // The license set through setKurum replaces the one from setup in what SMConfig_old reads.
        assertEquals("Deneme", SMConfig_old.getParameterValue("lisans"));
        assertNull(SMConfig_old.getParameterValue("tanimsiz"));
        SMConfig_old.loadServer();
        assertEquals("http://h", SMConfig_old.giris.getIP());
        assertEquals("1", SMConfig_old.giris.getPort());

        // A value attribute and element text are both read as the value; an unknown tag gives
        // null.
        Ayar ayar = SMConfig_old.parseAyar("<string name=\"a\" value=\"b\" />");
        assertEquals("a", ayar.getParametre());
        assertEquals("string", ayar.getParametretype());
        assertEquals("b", ayar.getParametrevalue());
        ayar = SMConfig_old.parseAyar("<int name=\"n\">5</int>");
        assertEquals("int", ayar.getParametretype());
        assertEquals("5", ayar.getParametrevalue());
        assertNull(SMConfig_old.parseAyar("<yok/>"));

        Login.ayarlar = new com.dalnorel.android.components.AyarParser(RuntimeEnvironment.getApplication());
        Login.ayarlar.load();
        assertEquals("Deneme", Login.ayarlar.getAyarlar().get("lisans").getParametrevalue());
        // After update, loadServer sees the new URL; its path gives the suffix "ek2" without
        // slashes.
        Login.ayarlar.addAyar("hizmet_sunucusu", "string", "http://yeni:2/ek2/");
        Login.ayarlar.update();
        SMConfig.loadServer();
        assertEquals("http://yeni", SMConfig.giris.getIP());
        assertEquals("ek2", SMConfig.giris.getEk());
    }

    @Test
    public void yardimcilar() throws Exception {
        assertTrue(SMUtils.getCurrentDatetoString().matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
        assertTrue(SMUtils.getCurrentDateTimetoString().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(SMUtils.getCurrentTimetoString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(SMUtils.getCurrentHourMintoString().matches("\\d\\d:\\d\\d"));
        assertEquals("05.03.2026 14:07:09", SMUtils.datetoString(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse("05.03.2026 14:07:09")));
        // The nonzero last byte shows the copy reaches the end of the 3000 bytes.
        byte[] veri = new byte[3000];
        veri[2999] = 7;
        ByteArrayOutputStream cikis = new ByteArrayOutputStream();
        SMUtils.CopyStream(new ByteArrayInputStream(veri), cikis);
        assertArrayEquals(veri, cikis.toByteArray());
        // The local server answers 200 on the PACS count path; an unreachable port reports 404.
        assertEquals(200, SMUtils.connectionCheck("http://127.0.0.1:" + sunucu.port() + "/pacs/sayi?fskey=101"));
        assertEquals(404, SMUtils.connectionCheck("http://127.0.0.1:1/"));
        assertNull(SMUtils.getMacAddress("eth0"));
        assertNull(SMUtils.getIpAddress("eth0"));
    }

    @Test
    public void xmlIsleyiciKurumlariToplar() throws Exception {
        SAXParserFactory fabrika = SAXParserFactory.newInstance();
        fabrika.setNamespaceAware(true);
        SMXMLHandler isleyici = new SMXMLHandler();
        // Two kurumlar elements, the second missing most fields and holding an entity.
        fabrika.newSAXParser().parse(new ByteArrayInputStream(("<liste><kurumlar><lisno>1</lisno><lisans>A</lisans><hbysurl>h</hbysurl>"
                + "<pacsurl>p</pacsurl><sehir>S</sehir></kurumlar><kurumlar><lisans>B &amp; C</lisans><hbysurl></hbysurl></kurumlar></liste>")
                .getBytes(StandardCharsets.UTF_8)), isleyici);
        assertEquals(2, isleyici.kurumlar.size());
        assertEquals("h", isleyici.kurumlar.get(0).hbysurl);
        assertEquals("B & C", isleyici.kurumlar.get(1).lisans);
        // An empty element yields "", not null.
        assertEquals("", isleyici.kurumlar.get(1).hbysurl);
    }

    public static class Ozel {
        public String metin;
    }

    /** A server of its own: what it answers on each path, with no session cookie. */
    private static HttpServer yanitlayan() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            String yol = ex.getRequestURI().getPath();
            String govde = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String cevap = yol.endsWith("/bos") ? "" : yol.endsWith("/hata") ? "hata"
                    : yol.endsWith("/kayit") ? "<ROOT><REC><metin>x</metin></REC><OZELALANLAR><metin>y</metin></OZELALANLAR></ROOT>"
                    : yol.endsWith("/liste") ? "<RECORDS><REC><metin>x</metin></REC></RECORDS>"
                    : "<a>" + ex.getRequestHeaders().getFirst("authorization") + "|" + govde + "</a>";
            byte[] b = cevap.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(yol.endsWith("/hata") ? 500 : 200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }

    @Test
    public void istekVeSoapCevaplari() throws Exception {
        HttpServer s = yanitlayan();
        String adres = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        try {
            TCHttpRequest istek = new TCHttpRequest();
            // Reopening the same request with blank credentials must drop the earlier
            // authorization header, so the echo shows null.
            istek.open("POST", adres + "yanki", "ali", "gizli");
            istek.send("ilk");
            istek.open("POST", adres + "yanki", "", "");
            istek.send("ikinci");
            assertEquals("<a>null|ikinci</a>", istek.getResponseText());
            TCHttpRequest kimlikli = new TCHttpRequest();
            kimlikli.open("POST", adres + "yanki", "ali", "gizli");
            kimlikli.send("x");
            // A request opened with credentials sends them as HTTP Basic authorization.
            assertEquals("<a>Basic YWxpOmdpemxp|x</a>", kimlikli.getResponseText());
            for (String yol : new String[]{"bos", "hata"}) {
                TCHttpRequest bos = new TCHttpRequest();
                bos.open("POST", adres + yol, "", "");
                bos.send("x");
                // Both an empty 200 and a 500 give empty response text; the error message holds
                // the 500 body.
                assertEquals("", bos.getResponseText());
                assertEquals(yol.equals("bos") ? "" : "hata", bos.getErrorMesage());
            }
            TCHttpRequest form = new TCHttpRequest();
            form.addParam("ad", "Çay & Su");
            // addParam values are URL-encoded as UTF-8 into the posted form body.
            assertEquals("<a>null|ad=%C3%87ay+%26+Su</a>", form.post(adres + "yanki", "UTF-8"));
            try {
                // A string with no scheme fails in open with MalformedURLException.
                new TCHttpRequest().open("POST", "adres yok", "", "");
                throw new AssertionError("hata bildirilmedi");
            } catch (java.net.MalformedURLException beklenen) {
            }

            // answers without a session cookie, and a record list with its own fields
            android.preference.PreferenceManager.getDefaultSharedPreferences(SMConfig.context).edit()
                    .putString("hizmet_sunucusu", adres + "ek/").commit();
            SMConfig.loadServer();
            assertEquals("", new SMSoap().send("a=1", "kayit", "f"));
            assertEquals("", new SMSoap().sendGetResulDataSet("a=1", "liste", "f"));
            assertEquals("", SMSoap.getJsesionId());
            // The third class receives the OZELALANLAR part of the reply, read through
            // getOzelalan.
            SMDataSet dset = new SMDataSet(Alanlar.class, "kayit", Ozel.class);
            dset.callMethod("f");
            assertEquals(1, (int) dset.getRecordCount());
            assertEquals("x", dset.getString("metin"));
            assertEquals("y", dset.getOzelalan().getString("metin"));
        } finally {
            s.stop(0);
        }
    }
}
