/*
 * Exercises the login screen and what lies behind it. That covers the institution table in the
 * local database, the institution pick list and its search, the login replies and the back key. It
 * also covers reading the service address from preferences and parsing the institution directory
 * reply. The login field is set by the no-argument ac() and used by the other helpers, so each
 * screen test opens the screen first. Most tests run against the shared test server; two point an
 * address at loopback port 1, where no answer is expected, to drive the failure paths.
 */
package com.dalnorel.sisoris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnorel.android.components.Kurum;
import com.dalnorel.android.components.ParServerInfo;
import com.dalnorel.android.components.SMConfig;
import com.dalnorel.android.components.SMUtils;
import com.dalnorel.sisoris.database.DatabaseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginTest extends UygulamaTesti {

    private Login login;

    /**
     * Keeps the opened screen in login so that gir and kurumListesi act on it.
     */
    private Login ac() {
        login = ac(Login.class, new Intent());
        return login;
    }

    private void gir(String kod, String sifre) {
        ((EditText) login.findViewById(R.id.kullaniciAdiEdit)).setText(kod);
        ((EditText) login.findViewById(R.id.sifreEditText)).setText(sifre);
        // The click only starts the login; callers wait on a toast or on the screen finishing to
        // see the result.
        login.findViewById(R.id.loginBtn).performClick();
    }

    private ListView kurumListesi() {
        login.findViewById(R.id.ris_kurum_btn).performClick();
        // No wait follows the click, so the dialog is expected to be open at once.
        return ShadowDialog.getLatestDialog().findViewById(R.id.servis_list_view);
    }

    private void kurumSec(String ad) {
        ListView liste = kurumListesi();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            // Rows are matched by getLisans, which holds the shown institution name. A name that
            // is not found fails the test.
            if (((Kurum) liste.getAdapter().getItem(i)).getLisans().equals(ad)) {
                liste.getAdapter().getView(i, null, liste).performClick();
                return;
            }
        }
        throw new AssertionError(ad);
    }

    @Test
    public void ilkAcilisKurumlariDizindenTabloyaAlir() {
        ac();
        // On first open, the three directory rows are copied into the local table and the button
        // shows an institution name.
        assertEquals(3, new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllKurum().size());
        assertEquals("Merkez Devlet Hastanesi", yazi(login.findViewById(R.id.ris_kurum_btn)));
    }

    @Test
    public void kurumPenceresiAdaGoreSuzerVeSecileniSaklar() {
        ac();
        ListView liste = kurumListesi();
        assertEquals(3, liste.getAdapter().getCount());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_edt)).setText("EGE");
        assertEquals(1, liste.getAdapter().getCount());
        liste.getAdapter().getView(0, null, liste).performClick();
        assertEquals("Ege Şehir Hastanesi", yazi(login.findViewById(R.id.ris_kurum_btn)));
        // Choosing a row stores that institution's service address and license number in the
        // config.
        assertTrue(SMConfig.getParameterValue("hizmet_sunucusu").endsWith(sunucu.port() + "/ek/"));
        assertEquals("1002", SMConfig.getParameterValue("lisno"));
        // the spinner's list tells its view when a search matches nothing
        KurumSpinnerListesiAdapter spinner = new KurumSpinnerListesiAdapter(login, new ArrayList<>(new DatabaseHandler(login).getAllKurum()));
        // A one-element array lets the anonymous observer count its calls.
        int[] degisti = new int[1];
        spinner.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                degisti[0]++;
            }
        });
        spinner.filter("yok");
        assertEquals(0, spinner.getCount());
        // A search with no match still fires exactly one change.
        assertEquals(1, degisti[0]);
    }

    @Test
    public void guncellemeTabloyuYenilerYaDaEskiSatirlariKorur() {
        ac();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // A blank extra row makes four, which shows whether an update replaces the table or adds
        // to it.
        db.addAllKurum(List.of(new Kurum()));
        kurumListesi();
        assertEquals(4, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.servis_list_view)).getAdapter().getCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.guncelleButton).performClick();
        assertEquals("Kurum listesi güncelleme başarılı.", sonToast());
        // A successful update replaces the table with the server's three rows.
        assertEquals(3, db.getAllKurum().size());
        // With the server stopped the update fails, and the list keeps its three rows.
        sunucu.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.guncelleButton).performClick();
        assertEquals("Kurum listesi güncelleme başarısız.", sonToast());
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.servis_list_view)).getAdapter().getCount());
    }

    @Test
    public void dogruSifreFiltreEkraniniAcarVeGirisiKapatir() {
        ac();
        gir("doktor", "1234");
        // A correct login finishes the screen and starts one next screen, the filter, marked as
        // coming from login.
        bekle(() -> login.isFinishing());
        Intent filtre = sonrakiEkran(login);
        assertEquals(HastaAnaEkranFiltre.class.getName(), filtre.getComponent().getClassName());
        assertEquals("login", filtre.getStringExtra("gelis"));
        // A second call finding nothing shows that no further screen was started.
        assertNull(sonrakiEkran(login));
    }

    @Test
    public void kurumListesiAlinamazsaUyarir() {
        // Pointing the "default" address at loopback port 1 makes the directory fetch on opening
        // fail.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("default", "http://127.0.0.1:1/kurumlar").commit();
        ac();
        assertEquals("Kurum listesi güncelleme başarısız.", sonToast());
        gir("doktor", "1234");
        bekle(() -> "Bir hata oluştu.".equals(sonToast()));
        // Login then ends in a generic error before any request reaches LoginMan.do.
        assertNull(sunucu.sonIstek("LoginMan.do"));
    }

    @Test
    public void girisCevaplari() {
        ac();
        // Each server reply gives its own toast. The "mesgul" account is reported as logged in,
        // yet the screen stays open.
        gir("doktor", "yanlis");
        bekle(() -> "Hatalı Giriş".equals(sonToast()));
        gir("kilitli", "2222");
        bekle(() -> sonToast().startsWith("Kullanıcı hesabı kilitli."));
        gir("mesgul", "1111");
        bekle(() -> "Giriş Yapıldı!".equals(sonToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void ikiAdresliKurumdaIlkiKapaliysaIkincisiyleGirer() {
        ac();
        // This institution lists two addresses and the first does not answer. Login succeeds
        // through the second, which is then kept as the service address.
        kurumSec("Ege Şehir Hastanesi");
        gir("doktor", "1234");
        bekle(() -> login.isFinishing());
        assertEquals("http://127.0.0.1:" + sunucu.port() + "/ek/", SMConfig.getParameterValue("hizmet_sunucusu"));
        // a wrong password tries the second address once and then stops
        ac();
        kurumSec("Ege Şehir Hastanesi");
        gir("doktor", "yanlis");
        // The wait ends once the server has seen the wrong password and the progress dialog has
        // closed.
        bekle(() -> "yanlis".equals(sunucu.sonIstek("LoginMan.do").get("pwd")) && !ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> istek = sunucu.sonIstek("LoginMan.do");
        // Running queued work and then finding the same request object shows that no further retry
        // was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(istek, sunucu.sonIstek("LoginMan.do"));
        assertFalse(login.isFinishing());
        assertEquals("Hatalı Giriş", sonToast());
    }

    @Test
    public void ikiKezGeriKapatir() {
        ac();
        // The first press only arms the exit; the second finishes the screen.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void cikistanGelinceOturumuYoklar() {
        login = ac(Login.class, new Intent().putExtra("gelen", "logout"));
        bekle(() -> sunucu.sonIstek("hastaListe.do") != null);
        assertEquals("", sunucu.sonIstek("hastaListe.do").get("PI_KEY"));
        // the query's progress dialog comes first, then the server's 9997 opens the logout dialog
        bekle(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && "Sistemden Logout Olundu.".equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void sunucuAdresiCozumlenir() {
        // One instance is created and read after each loadServer, so its getters reflect whatever
        // was loaded last.
        ParServerInfo bilgi = new ParServerInfo();
        // Columns are address, expected base, port and path. A part missing from an address keeps
        // the value from the case before: the third case has no path, and the fourth, with the
        // preference removed, changes nothing.
        String[][] durumlar = {{"http://host:8080/ek", "http://host", "8080", "ek"}, {"https://host/ek2/", "https://host", "8080", "ek2"},
                {"http://diger:81", "http://diger", "81", "ek2"}, {"", "http://diger", "81", "ek2"}};
        for (String[] d : durumlar) {
            if (d[0].isEmpty()) {
                // The default preferences file is named after the package plus "_preferences", so
                // this removes the key from the store the other branch writes.
                RuntimeEnvironment.getApplication().getSharedPreferences(
                        RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0).edit().remove("hizmet_sunucusu").commit();
            } else {
                android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putString("hizmet_sunucusu", d[0]).commit();
            }
            SMConfig.loadServer();
            assertEquals(d[0], d[1], bilgi.getIP());
            assertEquals(d[0], d[2], bilgi.getPort());
            assertEquals(d[0], d[3], bilgi.getEk());
        }
    }

    @Test
    public void kurumTablosuGidipGelir() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        Kurum kurum = new Kurum();
        kurum.setLisno("7");
        kurum.setLisans("Şifa Hastanesi");
        // Two addresses joined by a semicolon are stored as one string and come back unchanged.
        kurum.setHbysurl("http://a/ek/;http://b/ek/");
        kurum.setPacsurl("http://a/pacs/");
        kurum.setSehir("Muğla");
        // An empty Kurum is stored as well and reads back with null fields.
        db.addAllKurum(List.of(kurum, new Kurum()));
        List<Kurum> okunan = db.getAllKurum();
        assertEquals(2, okunan.size());
        assertEquals("Şifa Hastanesi", okunan.get(0).getLisans());
        assertEquals("http://a/ek/;http://b/ek/", okunan.get(0).getHbysurl());
        assertEquals("Muğla", okunan.get(0).getSehir());
        assertNull(okunan.get(1).getLisans());
        db.deleteAllKurum();
        assertEquals(0, db.getAllKurum().size());
    }

    @Test
    public void kurumListesiCevabiOkunur() throws Exception {
        // The reply has two blocks. The second lists lisans before lisno, and only the first is
        // expected back.
        String govde = "<kurumlar><lisno>1</lisno><lisans>A</lisans><hbysurl>http://a/ek/</hbysurl><pacsurl>p</pacsurl><sehir>S</sehir></kurumlar>"
                + "<kurumlar><lisans>B</lisans><lisno>2</lisno><hbysurl>h</hbysurl><pacsurl>p</pacsurl><sehir>S</sehir></kurumlar>";
        // Port 0 lets the system pick a free port; the real one is read from the server's address.
        HttpServer dizin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dizin.createContext("/", ex -> {
            byte[] b = govde.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        dizin.start();
        try {
            List<Kurum> kurumlar = new SMUtils.GetHostList().getHostList("http://127.0.0.1:" + dizin.getAddress().getPort() + "/");
            assertEquals(1, kurumlar.size());
            assertEquals("A", kurumlar.get(0).getLisans());
            assertEquals("http://a/ek/", kurumlar.get(0).getHbysurl());
        } finally {
            dizin.stop(0);
        }
        // An address that does not answer yields an empty list rather than an exception.
        assertEquals(0, new SMUtils.GetHostList().getHostList("http://127.0.0.1:1/").size());
    }
}
