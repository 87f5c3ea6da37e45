/*
 * Tests the report screen and its neighbours against the local hospital server that UygulamaTesti
 * starts. raporAc reaches a report the way a user does: a one-row patient list is queried and its
 * row tapped, and the launched intent starts HastaRaporEkran. The tests cover saving, approval
 * icons, the approver and template pickers, PACS viewers and leaving the screen. Each test logs in
 * first, and the screen it opens is kept in the shared field ekran so the helpers can act on it.
 * The Base64 checks pin the encoding used for saved report text.
 */
package com.dalnorel.sisoris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalnorel.android.components.Base64Coder;
import com.dalnorel.android.components.SMConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

public class RaporTest extends UygulamaTesti {

    /**
     * Set by each raporAc call, so after a second raporAc every helper acts on the newest screen.
     */
    private HastaRaporEkran ekran;

    @Before
    public void gir() {
        girisYap("doktor", "1234");
    }

    /** Lists the exam on the patient list and taps its row, as the app opens the report screen. */
    private HastaRaporEkran raporAc(int fsKey) {
        // Query values for the list screen; the PI_KEY is derived from the exam key, e.g. fsKey
        // 101 gives "5101".
        HashMap<String, String> v = new HashMap<>();
        v.put("TARIH1", "01.01.2000");
        v.put("PI_KEY", String.valueOf(5000 + fsKey));
        HastaAnaEkran liste = ac(HastaAnaEkran.class, new Intent().putExtra("valuesSorgu", v));
        ListView lv = liste.findViewById(R.id.rishasta_list);
        // A count of exactly one means the query found only this exam, so row 0 is the one to tap.
        bekle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).performClick();
        // The list screen started the report through its application, so the intent is taken from
        // there and not replayed.
        Intent rapor = shadowOf(liste.getApplication()).getNextStartedActivity();
        ekran = Robolectric.buildActivity(HastaRaporEkran.class, rapor).setup().get();
        // The approver popup is built once loading is done, and the approver test opens it
        // straight away.
        bekle(() -> ekran.popupWindowOnay != null);
        return ekran;
    }

    private EditText editor() {
        return ekran.findViewById(R.id.editRISRapor_rapor);
    }

    /**
     * Keeps the last save request so the wait below ends only once a newer one has arrived.
     */
    private void kaydet() {
        java.util.Map<String, String> once = sunucu.sonIstek("tekonayAction.do");
        ekran.findViewById(R.id.btnRISRapor_kaydet).performClick();
        // Compares map identity, not content, so a save that sends the same values as before still
        // ends the wait.
        bekle(() -> sunucu.sonIstek("tekonayAction.do") != once);
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable; its resource id tells approved from
     * cancelled.
     */
    private static int ikon(View buton) {
        Drawable d = ((Button) buton).getCompoundDrawables()[0];
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void bilgiPenceresiHastayiGosterir() {
        // Exam 101 has a saved report and patient details on the server.
        raporAc(101);
        ekran.findViewById(R.id.btnRIS_bilgi).performClick();
        assertTrue(ekran.popupWindow.isShowing());
        View icerik = ekran.popupWindow.getContentView();
        assertEquals("Ali Yılmaz", yazi(icerik.findViewById(R.id.txtRISPadisoyadi)));
        assertEquals("10000000146", yazi(icerik.findViewById(R.id.txtRISPtc)));
        assertEquals("45", yazi(icerik.findViewById(R.id.txtRISPyasi)));
        // The close button inside the popup must dismiss it.
        icerik.findViewById(R.id.btnRISPKapat).performClick();
        assertFalse(ekran.popupWindow.isShowing());
    }

    @Test
    public void kayitliRaporYaDaIpucuGosterilir() {
        raporAc(101);
        // trim because the loaded text may carry surrounding whitespace.
        assertEquals("Beyin parankimi normaldir. Kitle izlenmedi.", editor().getText().toString().trim());
        // Exam 105 has no report, so the editor stays empty and shows only the hint.
        raporAc(105);
        assertEquals("", editor().getText().toString());
        assertTrue(editor().getHint().toString().startsWith("Hastaya ait rapor yazılmamıştır"));
    }

    @Test
    public void kaydedilenRaporYenidenAcilinca() {
        raporAc(105);
        editor().setText("Şüpheli lezyon izlenmedi.");
        kaydet();
        // The text is sent Base64-encoded in SONUCACK, so it is decoded before comparing.
        assertEquals("Şüpheli lezyon izlenmedi.", Base64Coder.decodeString(sunucu.sonIstek("tekonayAction.do").get("SONUCACK")));
        // Reopening reads the report back from the server, proving the save was stored.
        raporAc(105);
        assertEquals("Şüpheli lezyon izlenmedi.", editor().getText().toString().trim());
        // a cleared editor saves an empty report, not the one saved before
        editor().setText("");
        kaydet();
        // An empty editor is sent as an empty string, not as an encoded value.
        assertEquals("", sunucu.sonIstek("tekonayAction.do").get("SONUCACK"));
    }

    @Test
    public void onaylarIkonuDegistirirRetKoduGosterir() {
        raporAc(105);
        View teknik = ekran.findViewById(R.id.btnRISRapor_teknik);
        assertEquals(R.drawable.onay, ikon(teknik));
        // Each click on the technical button flips its icon, onay to iptal and back, once the
        // server answers.
        teknik.performClick();
        bekle(() -> ikon(teknik) == R.drawable.iptal);
        teknik.performClick();
        bekle(() -> ikon(teknik) == R.drawable.onay);
        // Approving a report-less exam as specialist is refused: an alert opens and the icon stays
        // onay.
        ekran.findViewById(R.id.btnRISRapor_uzman).performClick();
        bekle(() -> ekran.alertRIS.isShowing());
        assertEquals("101", shadowOf(ekran.alertRIS).getTitle().toString());
        assertEquals("Raporu olmayan tetkik onaylanamaz.", shadowOf(ekran.alertRIS).getMessage().toString());
        assertEquals(R.drawable.onay, ikon(ekran.findViewById(R.id.btnRISRapor_uzman)));
    }

    @Test
    public void onayDurumununIkonu() {
        raporAc(102);
        // Exam 102 is already technically approved, so its button opens with the iptal icon.
        assertEquals(R.drawable.iptal, ikon(ekran.findViewById(R.id.btnRISRapor_teknik)));
        assertEquals(R.drawable.onay, ikon(ekran.findViewById(R.id.btnRISRapor_uzman)));
    }

    @Test
    public void onaylayanSecilirVeKayitlaGider() {
        raporAc(101);
        // Entries are "name::key"; the button shows only the part before the separator.
        assertArrayEquals(new String[]{"Dr. Ayşe Demir::D1", "Dr. Burak Aydın::D2"}, ekran.popUpContents);
        Button onaylayan = ekran.findViewById(R.id.btnRISRapor_onaylayan);
        // The second entry is the preselected approver for this exam.
        assertEquals("Dr. Burak Aydın", onaylayan.getText().toString());
        onaylayan.performClick();
        assertTrue(ekran.popupWindowOnay.isShowing());
        ListView liste = (ListView) ekran.popupWindowOnay.getContentView();
        // Picking row 0 sets the button text and the key sent with the next save.
        liste.performItemClick(liste.getAdapter().getView(0, null, liste), 0, 0);
        assertEquals("Dr. Ayşe Demir", onaylayan.getText().toString());
        kaydet();
        // The save carries the chosen approver's key in DOLAYKEY.
        assertEquals("D1", sunucu.sonIstek("tekonayAction.do").get("DOLAYKEY"));
    }

    @Test
    public void sablonAranirVeEditoreYuklenir() {
        raporAc(102);
        ekran.findViewById(R.id.btnRISRapor_sablon).performClick();
        // The dialog is static on HastaRaporEkran and its list fills asynchronously, so all three
        // conditions are awaited.
        bekle(() -> HastaRaporEkran.myalertDialog != null && HastaRaporEkran.myalertDialog.isShowing()
                && ekran.listview.getAdapter() != null);
        assertEquals(2, ekran.listview.getAdapter().getCount());
        // The search filters as the text changes and ignores case: "lomber" and "LOMBER" find the
        // same entry, "bt" finds none, empty shows both.
        ekran.editRIS_ara.setText("lomber");
        assertEquals(1, ekran.listview.getAdapter().getCount());
        ekran.editRIS_ara.setText("bt");
        assertEquals(0, ekran.listview.getAdapter().getCount());
        ekran.editRIS_ara.setText("");
        assertEquals(2, ekran.listview.getAdapter().getCount());
        ekran.editRIS_ara.setText("LOMBER");
        // Tapping a result closes the dialog and loads the template text into the editor
        // asynchronously.
        ekran.listview.getAdapter().getView(0, null, ekran.listview).performClick();
        assertFalse(HastaRaporEkran.myalertDialog.isShowing());
        bekle(() -> editor().getText().toString().startsWith("L4-L5"));
    }

    @Test
    public void pacsPenceresiGoruntuleyicileriAcar() {
        raporAc(101);
        ekran.findViewById(R.id.btnRISRapor_pacs).performClick();
        View popup = ekran.viewerPopupWindow.getContentView();
        popup.findViewById(R.id.btnRISDicomAc).performClick();
        // peek waits without consuming the intent, so sonrakiEkran can still take it.
        bekle(() -> shadowOf(ekran).peekNextStartedActivity() != null);
        Intent dicom = sonrakiEkran(ekran);
        assertEquals(PacsWebView.class.getName(), dicom.getComponent().getClassName());
        // The DICOM viewer gets the image count in "sayi", here 2 for exam 101.
        assertEquals(2, dicom.getIntExtra("sayi", 0));
        popup.findViewById(R.id.btnRISJpegAc).performClick();
        bekle(() -> shadowOf(ekran).peekNextStartedActivity() != null);
        assertEquals(PacsEkran.class.getName(), sonrakiEkran(ekran).getComponent().getClassName());
    }

    @Test
    public void pacsGoruntusuYokYaDaSunucuYok() {
        // Exam 103 has no PACS images.
        raporAc(103);
        ekran.findViewById(R.id.btnRISRapor_pacs).performClick();
        ekran.viewerPopupWindow.getContentView().findViewById(R.id.btnRISJpegAc).performClick();
        bekle(() -> "Hastaya ait pacs görüntüsü bulunmamaktadır!".equals(sonToast()));
        // Points PACS at a port where nothing answers, so the DICOM button fails to connect.
        android.preference.PreferenceManager.getDefaultSharedPreferences(ekran).edit().putString("pacs_sunucusu", "http://127.0.0.1:1/pacs/").commit();
        ekran.viewerPopupWindow.getContentView().findViewById(R.id.btnRISDicomAc).performClick();
        bekle(() -> "Pacs Sunucusuna Bağlanılamadı!".equals(sonToast()));
        ekran.viewerPopupWindow.getContentView().findViewById(R.id.btnRISDicomAc).performClick();
        // A second failing click shows a differently worded toast.
        assertEquals("Pacs Sunucusuna Bağlanılamadı. !", sonToast());
        // None of the failing clicks starts a viewer.
        assertEquals(null, shadowOf(ekran).getNextStartedActivity());
    }

    @Test
    public void entegreHastanelerAcilirGeriKapatir() {
        raporAc(101);
        ekran.findViewById(R.id.entegre_hastane_sorgula).performClick();
        Intent i = sonrakiEkran(ekran);
        assertEquals(EntegreHastanelerListesi.class.getName(), i.getComponent().getClassName());
        // The hospital key and the patient's name are passed to the integrated hospitals list.
        assertEquals("H1", i.getStringExtra("HS_KEY"));
        assertEquals("Ali Yılmaz", i.getStringExtra("ADSOYAD"));
        // Both the on-screen back button and the hardware back key finish the report screen.
        ekran.findViewById(R.id.btnRIS_geri).performClick();
        assertTrue(ekran.isFinishing());
        raporAc(102);
        ekran.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ekran.isFinishing());
    }

    @Test
    public void sablonEkraniListelerVeAramaPenceresiAcar() {
        // Opened directly with template type and service key, without going through the report
        // screen.
        SablonEkran sablon = ac(SablonEkran.class, new Intent().putExtra("sablontur", "BT").putExtra("hzkey", "HZ3"));
        ListView liste = sablon.findViewById(R.id.rissablon_liste);
        bekle(() -> liste.getAdapter() != null);
        assertEquals(2, liste.getAdapter().getCount());
        sablon.findViewById(R.id.editRIS_sablon).performClick();
        AlertDialog arama = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(arama.isShowing());
        // The search dialog's view is a LinearLayout holding the search box at index 0 and the
        // result list at index 1.
        LinearLayout pencere = (LinearLayout) shadowOf(arama).getView();
        ((EditText) pencere.getChildAt(0)).setText("toraks");
        // "toraks" leaves one of the two templates.
        assertEquals(1, ((ListView) pencere.getChildAt(1)).getAdapter().getCount());
        sablon.findViewById(R.id.btnRIS_sablon_kapat).performClick();
        assertTrue(sablon.isFinishing());
    }

    @Test
    public void bilgiEkraniMenusuyle() {
        InfoPopop info = ac(InfoPopop.class, new Intent());
        assertNotNull(info.findViewById(R.id.txtRISPadisoyadi));
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(info);
        // onCreateOptionsMenu must return true and inflate the settings item.
        assertTrue(info.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.menu_settings));
    }

    @Test
    public void base64TurkceMetin() {
        String metin = "Çığ, şüphe, ÖĞÜ İı";
        // A round trip keeps every Turkish letter, upper and lower case.
        assertEquals(metin, Base64Coder.decodeString(Base64Coder.encodeString(metin)));
        assertEquals("xJ8=", Base64Coder.encodeString("ğ"));
        // Line breaks in the encoded input are skipped while decoding.
        assertEquals("ğğğ", Base64Coder.decodeString("xJ/E\r\nn8Sf"));
    }
}
