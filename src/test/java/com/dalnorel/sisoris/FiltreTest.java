/*
 * Drives the patient filter screen and the patient list it opens, after a login made before each
 * test. Helpers open the filter, click a button and read back the query map that the filter hands
 * to the list screen in the "valuesSorgu" extra. Other helpers open a pick-list dialog and click
 * one of its rows. The list-screen tests feed such a map into a fresh list screen and count
 * adapter rows as pages arrive. The expected codes, labels and row counts are what the test server
 * returns for the "doktor" account.
 */
package com.dalnorel.sisoris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dalnorel.sisoris.model.HastaModel;
import com.dalnorel.sisoris.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FiltreTest extends UygulamaTesti {

    /**
     * Set by filtreAc and read by every other helper, so each test calls filtreAc before it
     * touches the filter screen.
     */
    private HastaAnaEkranFiltre filtre;

    @Before
    public void gir() {
        girisYap("doktor", "1234");
    }

    private HastaAnaEkranFiltre filtreAc() {
        filtre = ac(HastaAnaEkranFiltre.class, new Intent());
        // The unit button is filled from a server reply, so waiting for its label keeps later
        // clicks from running before the defaults are in place.
        bekle(() -> yazi(filtre.findViewById(R.id.btnRIS_birim)).equals("Merkez Radyoloji"));
        return filtre;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> sorgula() {
        // Clicking query starts the list screen rather than returning a value, so the map is read
        // back from the started intent. The cast is unchecked because the extra comes back as a
        // plain Serializable.
        filtre.findViewById(R.id.btnRIS_sorgula).performClick();
        Intent i = sonrakiEkran(filtre);
        assertEquals(HastaAnaEkran.class.getName(), i.getComponent().getClassName());
        return (HashMap<String, String>) i.getSerializableExtra("valuesSorgu");
    }

    /** Opens the pick list of that button and waits for the server's rows. */
    private ListView listeAc(int buton) {
        filtre.findViewById(buton).performClick();
        // The dialog is checked for showing and for holding the list view, because the latest
        // dialog may be an earlier one that has already closed.
        bekle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.servis_list_view) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.servis_list_view);
    }

    private void ara(String metin) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_edt)).setText(metin);
    }

    private static void sec(ListView liste, int sira) {
        // Builds row sira afresh from the adapter and clicks that view, so the selection runs
        // through the click handler the row view carries.
        liste.getAdapter().getView(sira, null, liste).performClick();
    }

    private HastaAnaEkran listeAc(HashMap<String, String> degerler) {
        HastaAnaEkran ekran = ac(HastaAnaEkran.class, new Intent().putExtra("valuesSorgu", degerler));
        // The test treats the list screen as loaded once its adapter has been set.
        bekle(() -> ((ListView) ekran.findViewById(R.id.rishasta_list)).getAdapter() != null);
        return ekran;
    }

    private static int satir(HastaAnaEkran ekran) {
        return ((ListView) ekran.findViewById(R.id.rishasta_list)).getAdapter().getCount();
    }

    /** Scrolls to the last row, which asks for the next page. */
    private static void sonaKaydir(HastaAnaEkran ekran) {
        ListView liste = ekran.findViewById(R.id.rishasta_list);
        // Selecting the last row lets the list reach its end. Idling the main looper then runs the
        // posted work, so the next page has arrived when this returns.
        liste.setSelection(liste.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void calisilanBirimButondaVeSorguda() {
        filtreAc();
        // With nothing changed, the query already carries the unit shown on the button, code B1.
        assertEquals("B1", sorgula().get("BAGLIBIRIM"));
    }

    @Test
    public void tarihSecicileriTarihleriKoyar() {
        filtreAc();
        // Both pickers are handled alike: i selects the button and shifts the month by one.
        int[] butonlar = {R.id.btnRIS_bastar, R.id.btnRIS_bittar};
        for (int i = 0; i < 2; i++) {
            filtre.findViewById(butonlar[i]).performClick();
            DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, so 8 and 9 appear as months 09 and 10 in the
            // dd.MM.yyyy strings checked below.
            d.getDatePicker().updateDate(2026, 8 + i, 5);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the positive button's listener write the date before the next picker
            // opens.
            shadowOf(Looper.getMainLooper()).idle();
        }
        HashMap<String, String> v = sorgula();
        assertEquals("05.09.2026", v.get("TARIH1"));
        assertEquals("05.10.2026", v.get("TARIH2"));
        assertEquals("05.10.2026", yazi(filtre.findViewById(R.id.btnRIS_bittar)));
    }

    @Test
    public void kurumSalonBirimListedenSecilir() {
        filtreAc();
        ListView liste = listeAc(R.id.btnRIS_kurum);
        // Each pick list holds the three rows the server returns.
        assertEquals(3, liste.getAdapter().getCount());
        sec(liste, 1);
        liste = listeAc(R.id.btnRIS_salon);
        assertEquals(3, liste.getAdapter().getCount());
        sec(liste, 1);
        liste = listeAc(R.id.btnRIS_birim);
        sec(liste, 1);
        // Choosing a unit after a room leaves the chosen room's label on its button.
        assertEquals("Tomografi Salonu", yazi(filtre.findViewById(R.id.btnRIS_salon)));
        // Index 1 in each list is the second row, so the query carries K2, S2 and B2.
        HashMap<String, String> v = sorgula();
        assertEquals("K2", v.get("KURUM"));
        assertEquals("S2", v.get("SL_KEY"));
        assertEquals("B2", v.get("BAGLIBIRIM"));
    }

    @Test
    public void listeAramasiAdaYaDaKodaBakar() {
        filtreAc();
        ListView liste = listeAc(R.id.btnRIS_salon);
        // Matching ignores case. "rd1" matches one row through its code, because that row's name
        // does not contain it.
        ara("TOMOGRAFI");
        assertEquals(1, liste.getAdapter().getCount());
        ara("rd1");
        assertEquals(1, liste.getAdapter().getCount());
        assertEquals("Röntgen Salonu", yazi(liste.getAdapter().getView(0, null, liste).findViewById(R.id.servis_adi)));
        // A word found in every name brings back all three rows, and an empty search restores the
        // full list.
        ara("salon");
        assertEquals(3, liste.getAdapter().getCount());
        ara("yok");
        assertEquals(0, liste.getAdapter().getCount());
        ara("");
        assertEquals(3, liste.getAdapter().getCount());
    }

    @Test
    public void secenekDugmeleriDegerleri() {
        filtreAc();
        // Each row holds a RadioGroup followed by its three buttons; index 0 is the group, so
        // button d sits at d + 1.
        int[][] gruplar = {{R.id.radioGroupPacs, R.id.rdRIS_pacs1, R.id.rdRIS_pacs2, R.id.rdRIS_pacs3},
                {R.id.radioGroupCekim, R.id.rdRIS_cekim1, R.id.rdRIS_cekim2, R.id.rdRIS_cekim3},
                {R.id.radioGroupRapor, R.id.rdRIS_rapor1, R.id.rdRIS_rapor2, R.id.rdRIS_rapor3},
                {R.id.radioGroupIslem, R.id.rdRIS_islem1, R.id.rdRIS_islem2, R.id.rdRIS_islem3}};
        String[] alanlar = {"PACS", "CEKIM", "RAPOR", "SONUC"};
        // Values line up with the buttons by position. The last group writes the SONUC field and
        // uses its own value set.
        String[][] degerler = {{"T", "E", "H"}, {"T", "E", "H"}, {"T", "E", "H"}, {"T", "A", "Y"}};
        for (int g = 0; g < 4; g++) {
            for (int d = 0; d < 3; d++) {
                ((RadioGroup) filtre.findViewById(gruplar[g][0])).check(gruplar[g][d + 1]);
                // The field name is the assertion message, so a failure names the group. The query
                // runs twelve times on the same open filter screen.
                assertEquals(alanlar[g], degerler[g][d], sorgula().get(alanlar[g]));
            }
        }
    }

    @Test
    public void temizleVeSecimlerSonrasiSorgu() {
        filtreAc();
        ((EditText) filtre.findViewById(R.id.editRIS_adi)).setText("Ali");
        ((EditText) filtre.findViewById(R.id.editRIS_kimlik)).setText("10000000146");
        ((RadioGroup) filtre.findViewById(R.id.radioGroupCekim)).check(R.id.rdRIS_cekim3);
        // Row 0 of the institution list is K1.
        sec(listeAc(R.id.btnRIS_kurum), 0);
        HashMap<String, String> v = sorgula();
        assertEquals("Ali", v.get("AD"));
        assertEquals("10000000146", v.get("KIMLIKNO"));
        assertEquals("H", v.get("CEKIM"));
        assertEquals("K1", v.get("KURUM"));
        assertEquals("E", v.get("PACS"));
        // Clearing empties the text fields and every list choice, the default unit included. It
        // also sets CEKIM back to T, keeps PACS at E, puts today's date back in TARIH1 and
        // restores the institution button's default label.
        filtre.findViewById(R.id.btnRIS_temizle).performClick();
        v = sorgula();
        assertEquals("", v.get("AD"));
        assertEquals("", v.get("KIMLIKNO"));
        assertEquals("", v.get("KURUM"));
        assertEquals("", v.get("BAGLIBIRIM"));
        assertEquals("T", v.get("CEKIM"));
        assertEquals("E", v.get("PACS"));
        assertEquals(Utils.getCurrentDate(), v.get("TARIH1"));
        assertEquals("Kurum Seçim", yazi(filtre.findViewById(R.id.btnRIS_kurum)));
    }

    private void geriTusu() {
        // Both halves of the back key are sent, so the screen sees a complete key press.
        filtre.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        filtre.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void cikisDugmesiVeIkiKezGeriOturumuKapatir() {
        filtreAc();
        Button cikis = filtre.findViewById(R.id.btnRIS_Cikis);
        assertEquals("Çıkış", yazi(cikis));
        // The label must fit: the button's width is compared with the pixel width of its text.
        assertTrue(cikis.isShown() && cikis.getWidth() >= cikis.getPaint().measureText("Çıkış"));
        cikis.performClick();
        bekle(() -> filtre.isFinishing());
        Intent login = sonrakiEkran(filtre);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("logout", login.getStringExtra("gelen"));
        // Logging out empties the stored session id, so girisYap runs again before the filter is
        // reopened.
        assertEquals("", com.dalnorel.android.components.SMSoap.getJsesionId());
        girisYap("doktor", "1234");
        filtreAc();
        geriTusu();
        // The first back press only warns with a toast; the second closes the screen.
        assertEquals("ÇIKIŞ için tekrar GERİ tuşuna basın.", sonToast());
        geriTusu();
        bekle(() -> filtre.isFinishing());
    }

    @Test
    public void sorgulaHastalariSayfaSayfaListeler() {
        filtreAc();
        HastaAnaEkran ekran = listeAc(sorgula());
        // The first page holds 20 rows. Reaching its end loads the remaining 4 of this query's 24.
        assertEquals(20, satir(ekran));
        sonaKaydir(ekran);
        assertEquals(24, satir(ekran));
        // The paging request still sends the filter's values, so later pages belong to the same
        // query.
        assertEquals("T", sunucu.sonIstek("hastaListe.do").get("CEKIM"));
        assertEquals("B1", sunucu.sonIstek("hastaListe.do").get("BAGLIBIRIM"));
    }

    @Test
    public void sayfalar20_40_45() {
        filtreAc();
        // Clearing first drops the default unit, which widens the result.
        filtre.findViewById(R.id.btnRIS_temizle).performClick();
        ((RadioGroup) filtre.findViewById(R.id.radioGroupPacs)).check(R.id.rdRIS_pacs1);
        HashMap<String, String> v = sorgula();
        // Moving the start date far back widens it further, to 45 rows.
        v.put("TARIH1", "01.01.2000");
        HastaAnaEkran ekran = listeAc(v);
        // With pages of 20 the counts run 20, 40, then 45. The repeated 45 checks that scrolling
        // past the last page adds nothing.
        int[] beklenen = {20, 40, 45, 45};
        for (int sayi : beklenen) {
            assertEquals(sayi, satir(ekran));
            sonaKaydir(ekran);
        }
    }

    @Test
    public void aramaYuklenenSatirlariAdaGoreSuzer() {
        filtreAc();
        HastaAnaEkran ekran = listeAc(sorgula());
        EditText arama = ekran.findViewById(R.id.search_edt);
        // The search box filters only rows already loaded, so fewer than 20 match on the first
        // page.
        arama.setText("ALI");
        ListView liste = ekran.findViewById(R.id.rishasta_list);
        int ali = satir(ekran);
        assertTrue(ali > 0 && ali < 20);
        for (int i = 0; i < ali; i++) {
            assertEquals("Ali Yılmaz", ((HastaModel) liste.getAdapter().getItem(i)).ADSOYAD);
        }
        // Loading the next page while the search is set adds that page's matching rows.
        sonaKaydir(ekran);
        assertTrue(satir(ekran) > ali);
        arama.setText("");
        assertEquals(24, satir(ekran));
        // the list's own text filter narrows and widens the same rows
        List<HastaModel> hastalar = new ArrayList<>();
        for (String ad : new String[]{"Ali Yılmaz", "Ayşe Kaya", "Ali Can"}) {
            HastaModel h = new HastaModel();
            h.ADSOYAD = ad;
            hastalar.add(h);
        }
        HastaListeAdapter adapter = new HastaListeAdapter(ekran, 0, hastalar);
        // getFilter works off the calling thread, so its count is awaited. The adapter's own
        // filter(String) is checked straight after it returns, with a lower-case search matching a
        // mixed-case name.
        adapter.getFilter().filter("ALI");
        bekle(() -> adapter.getCount() == 2);
        assertEquals("Ali Can", adapter.getItem(1).ADSOYAD);
        adapter.filter("ayşe");
        assertEquals("Ayşe Kaya", adapter.getItem(0).ADSOYAD);
    }

    @Test
    public void satiraDokununcaRaporEkraniAcilir() {
        filtreAc();
        HastaAnaEkran ekran = listeAc(sorgula());
        ListView liste = ekran.findViewById(R.id.rishasta_list);
        // Tapping the first row opens the report screen with that row's patient, whose FS_KEY is
        // 101.
        liste.getAdapter().getView(0, null, liste).performClick();
        Intent i = shadowOf(ekran.getApplication()).getNextStartedActivity();
        assertEquals(HastaRaporEkran.class.getName(), i.getComponent().getClassName());
        assertEquals("101", ((HastaModel) i.getSerializableExtra("hasta")).FS_KEY);
    }
}
