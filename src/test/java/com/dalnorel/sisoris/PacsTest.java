/*
 * Covers the image viewers for a study: the gallery viewer with its playback, speed, brightness
 * and pinch controls, the older viewer, and the web viewer. It also covers the image count lookup
 * and the linked-hospital visit screens that lead to the web viewer. Each test logs in first and
 * opens screens with an intent built from a study key, a diagnosis and a count. Delays posted by
 * the screens run when ilerle advances the main looper's clock, and image downloads are awaited
 * with bekle until the gallery views hold bitmaps. Study 108 has five images, 101 two, 102 one and
 * 103 none.
 */
package com.dalnorel.sisoris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dalnorel.sisoris.model.EntegreHastaneModel;
import com.dalnorel.sisoris.pacs.Cevirici;
import com.dalnorel.sisoris.utils.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class PacsTest extends UygulamaTesti {

    @Before
    public void gir() {
        girisYap("doktor", "1234");
    }

    /**
     * The count extra is 1 here; the web viewer test builds its own intent with 2.
     */
    private static Intent tetkik(String fsKey) {
        return new Intent().putExtra("fsKey", fsKey).putExtra("tani", "Baş ağrısı").putExtra("sayi", 1);
    }

    private static void ilerle(long ms) {
        // Runs the main-thread tasks that fall due within the given milliseconds, moving the
        // looper's clock forward by that amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the viewer and waits until the gallery's items show their downloaded images. */
    private PacsEkran pacsAc(String fsKey) {
        PacsEkran ekran = ac(PacsEkran.class, tetkik(fsKey));
        Gallery galeri = ekran.findViewById(R.id.gallery);
        bekle(() -> yuklendi(galeri));
        return ekran;
    }

    /**
     * An empty gallery counts as not loaded, and a single child without a BitmapDrawable keeps the
     * wait going.
     */
    private static boolean yuklendi(Gallery galeri) {
        for (int i = 0; i < galeri.getChildCount(); i++) {
            if (!(((ImageView) galeri.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return galeri.getChildCount() > 0;
    }

    @Test
    public void pacsEkraniGoruntulerdeGezinir() {
        PacsEkran ekran = pacsAc("108");
        // The header shows the image count and the diagnosis from the intent.
        assertEquals("Pacs Sayısı: 5", yazi(ekran.findViewById(R.id.sayfaSayisi)));
        assertEquals("Baş ağrısı", yazi(ekran.findViewById(R.id.txtRIS_pacs_baslik)));
        Gallery galeri = ekran.findViewById(R.id.gallery);
        assertTrue(((ImageView) galeri.getSelectedView()).getDrawable() instanceof BitmapDrawable);
        // the image comes in off the UI thread, and a view asked for again is not counted again
        int yuklenen = ekran.yuklenenSayfaSayisi;
        ImageView tekrar = (ImageView) galeri.getAdapter().getView(0, null, galeri);
        // Comparing the counter before and after checks that loading the same position again is
        // not counted as another loaded page.
        assertNull(tekrar.getDrawable());
        bekle(() -> tekrar.getDrawable() instanceof BitmapDrawable);
        assertEquals(yuklenen, ekran.yuklenenSayfaSayisi);
        ekran.findViewById(R.id.btnNext).performClick();
        // Moving forward is posted, so the new position shows only after a short advance; moving
        // back shows at once.
        ilerle(20);
        assertEquals("2", yazi(ekran.findViewById(R.id.imagePosition)));
        ekran.findViewById(R.id.btnPrevious).performClick();
        assertEquals("1", yazi(ekran.findViewById(R.id.imagePosition)));
        ((SeekBar) ekran.findViewById(R.id.pacs_seek_bar)).setProgress(3);
        ilerle(20);
        assertEquals("4", yazi(ekran.findViewById(R.id.imagePosition)));
        ekran.findViewById(R.id.btnRepeat).performClick();
        assertEquals("1", yazi(ekran.findViewById(R.id.imagePosition)));
        ImageView oynat = ekran.findViewById(R.id.btnPlay);
        oynat.performClick();
        // The play button shows the pause icon while playing.
        assertEquals(R.drawable.btn_pause, shadowOf(oynat.getDrawable()).getCreatedFromResId());
        // After 1.2 seconds of playback the position has moved past the first image.
        ilerle(1200);
        assertTrue(Integer.parseInt(yazi(ekran.findViewById(R.id.imagePosition))) > 1);
        oynat.performClick();
        assertEquals(R.drawable.btn_play, shadowOf(oynat.getDrawable()).getCreatedFromResId());
        // rewinding while playing stops the playback, so the next press plays again
        oynat.performClick();
        ekran.findViewById(R.id.btnRepeat).performClick();
        assertEquals(R.drawable.btn_play, shadowOf(oynat.getDrawable()).getCreatedFromResId());
        oynat.performClick();
        assertEquals(R.drawable.btn_pause, shadowOf(oynat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sonGoruntudeIleriGecmezKapanincaOynatmaDurur() {
        PacsEkran ekran = pacsAc("101");
        ekran.findViewById(R.id.btnNext).performClick();
        // The second click waits until both images of study 101 are loaded, so the last-image
        // limit is tested with the gallery full.
        bekle(() -> ekran.yuklenenSayfaSayisi == 2);
        ekran.findViewById(R.id.btnNext).performClick();
        assertEquals("2", yazi(ekran.findViewById(R.id.imagePosition)));
        ekran.findViewById(R.id.btnPrevious).performClick();
        assertEquals("1", yazi(ekran.findViewById(R.id.imagePosition)));
        // A controller is used so that the screen's lifecycle can be run through to destroy while
        // it is playing.
        ActivityController<PacsEkran> c = Robolectric.buildActivity(PacsEkran.class, tetkik("108")).setup();
        PacsEkran oynayan = c.get();
        bekle(() -> yuklendi(oynayan.findViewById(R.id.gallery)));
        oynayan.findViewById(R.id.btnPlay).performClick();
        ilerle(1);
        // The position read after destroy must not change over the next two seconds, which shows
        // that playback stopped with the screen.
        c.pause().stop().destroy();
        String konum = yazi(oynayan.findViewById(R.id.imagePosition));
        ilerle(2000);
        assertEquals(konum, yazi(oynayan.findViewById(R.id.imagePosition)));
    }

    @Test
    public void hizlandirmaYuzMilisaniyedeDurur() {
        PacsEkran ekran = pacsAc("108");
        // Six presses of forward speed up playback.
        for (int i = 0; i < 6; i++) {
            ekran.findViewById(R.id.btnForward).performClick();
        }
        ilerle(1);
        ilerle(99);
        // The text is still empty 100 ms in and shows 2 one millisecond later, which pins the
        // sped-up step time.
        assertEquals("", yazi(ekran.findViewById(R.id.imagePosition)));
        ilerle(1);
        assertEquals("2", yazi(ekran.findViewById(R.id.imagePosition)));
        ekran.findViewById(R.id.btnBackward).performClick();
        ilerle(400);
        assertEquals("1", yazi(ekran.findViewById(R.id.imagePosition)));
    }

    @Test
    public void parlaklikVeSifirlama() {
        PacsEkran ekran = pacsAc("101");
        SeekBar parlaklik = ekran.findViewById(R.id.sb_value);
        ImageView secili = (ImageView) ((Gallery) ekran.findViewById(R.id.gallery)).getSelectedView();
        // Moving the brightness bar applies to the selected image the same filter that
        // setBrightness builds for that value.
        parlaklik.setProgress(150);
        assertEquals(PacsEkran.setBrightness(150), secili.getColorFilter());
        // Reset puts the bar back at 100, the neutral value.
        ekran.findViewById(R.id.brightness_reset).performClick();
        assertEquals(100, parlaklik.getProgress());
        assertEquals(PacsEkran.setBrightness(100), secili.getColorFilter());
    }

    @Test
    public void parlaklikFiltresi() {
        // The expected filters fit a linear scale around 100: 50 steps either way give alpha 127,
        // and 100 steps give 255. Above 100 a white layer is drawn over the image; below 100 a
        // black layer is drawn on top of it.
        assertEquals(new PorterDuffColorFilter(Color.argb(127, 255, 255, 255), PorterDuff.Mode.SRC_OVER), PacsEkran.setBrightness(150));
        assertEquals(new PorterDuffColorFilter(Color.argb(0, 255, 255, 255), PorterDuff.Mode.SRC_OVER), PacsEkran.setBrightness(100));
        assertEquals(new PorterDuffColorFilter(Color.argb(127, 0, 0, 0), PorterDuff.Mode.SRC_ATOP), PacsEkran.setBrightness(50));
        assertEquals(new PorterDuffColorFilter(Color.argb(255, 0, 0, 0), PorterDuff.Mode.SRC_ATOP), PacsEkran.setBrightness(0));
    }

    private static MotionEvent dokunus(int eylem, float... xy) {
        // xy holds x,y pairs, one pair per finger, and pointer ids follow that order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ozellik = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] konum = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ozellik[i] = new MotionEvent.PointerProperties();
            ozellik[i].id = i;
            konum[i] = new MotionEvent.PointerCoords();
            konum[i].x = xy[2 * i];
            konum[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, pressure and size are 1, and the remaining fields
        // are 0.
        return MotionEvent.obtain(t, t, eylem, n, ozellik, konum, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Returns the image matrix's nine values, from which MSCALE_X and MTRANS_X are read.
     */
    private static float[] matris(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m;
    }

    @Test
    public void goruntuParmaklaBuyurVeKayar() {
        PacsEkran ekran = pacsAc("101");
        TouchImageView resim = (TouchImageView) ((Gallery) ekran.findViewById(R.id.gallery)).getSelectedView();
        float olcek = matris(resim)[Matrix.MSCALE_X];
        resim.onTouchEvent(dokunus(MotionEvent.ACTION_DOWN, 60, 100));
        // The pointer index is shifted into the action, so the event reads as pointer 1 going
        // down.
        resim.onTouchEvent(dokunus(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 100));
        // Each move spreads the fingers by 40 px, from 200 px apart to 400 px after five moves,
        // twice the starting gap. The scale must end up more than 1.5 times its start.
        for (int i = 1; i <= 5; i++) {
            resim.onTouchEvent(dokunus(MotionEvent.ACTION_MOVE, 60 - 20 * i, 100, 260 + 20 * i, 100));
        }
        // Lifting the second finger leaves a single pointer, so the following moves pan instead of
        // zooming.
        resim.onTouchEvent(dokunus(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -40, 100, 360, 100));
        // The move to x 50 comes before the translation is read, so only the 30 px step from 50 to
        // 80 is measured.
        resim.onTouchEvent(dokunus(MotionEvent.ACTION_MOVE, 50, 100));
        float buyuk = matris(resim)[Matrix.MSCALE_X];
        assertTrue(buyuk > olcek * 1.5f);
        float x = matris(resim)[Matrix.MTRANS_X];
        resim.onTouchEvent(dokunus(MotionEvent.ACTION_MOVE, 80, 100));
        assertEquals(x + 30, matris(resim)[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void goruntuYoksaKapanirTekseAltSatirGizli() {
        // Study 103 has no images, so the screen warns and closes itself.
        PacsEkran yok = ac(PacsEkran.class, tetkik("103"));
        assertEquals("Hastaya ait pacs görüntüsü bulunmamaktadır!", sonToast());
        assertTrue(yok.isFinishing());
        PacsEkran tek = ac(PacsEkran.class, tetkik("102"));
        // With a single image the playback footer is hidden.
        assertEquals(View.GONE, tek.findViewById(R.id.player_footer_bg).getVisibility());
    }

    @Test
    public void webGoruntuleyiciTetkikSayfasiniYukler() throws Exception {
        PacsWebView ekran = ac(PacsWebView.class, new Intent().putExtra("fsKey", "101").putExtra("tani", "Baş ağrısı").putExtra("sayi", 2));
        String adres = shadowOf((WebView) ekran.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded address points at the test server's web viewer page with the study's access
        // id.
        assertTrue(adres, adres.startsWith("http://127.0.0.1:" + sunucu.port() + "/ek/webview/index.html?accessID=FS101&"));
        try (InputStream in = new URL(adres).openStream()) {
            // Splitting on the tag gives one more piece than there are matches, so the page must
            // list two images.
            assertEquals(2, new String(in.readAllBytes(), StandardCharsets.UTF_8).split("<img").length - 1);
        }
        // Without a study key the web viewer closes at once.
        PacsWebView bos = ac(PacsWebView.class, new Intent());
        assertTrue(bos.isFinishing());
    }

    @Test
    public void eskiPacsEkraniKucukResimleriVeSeciliyiGosterir() {
        ActivityController<PacsEkranOld> c = Robolectric.buildActivity(PacsEkranOld.class, tetkik("101")).setup();
        PacsEkranOld ekran = c.get();
        assertEquals("1 / 2", yazi(ekran.findViewById(R.id.imagePosition)));
        Gallery galeri = ekran.findViewById(R.id.gallery);
        ImageView kucuk = (ImageView) galeri.getChildAt(0);
        // Each thumbnail's tag is its small-image address, and it is set before the bitmap
        // arrives.
        assertEquals(Cevirici.pacUrlDondurKucuk("101", 0), kucuk.getTag());
        bekle(() -> kucuk.getDrawable() instanceof BitmapDrawable);
        WebView buyuk = ekran.findViewById(R.id.pacsWebView);
        bekle(() -> shadowOf(buyuk).getLastLoadedUrl() != null);
        assertEquals(Cevirici.pacUrlDondurBuyuk("101", 0), shadowOf(buyuk).getLastLoadedUrl());
        // with nothing selected the first image is shown again; closing takes the loading dialog
        buyuk.loadUrl("about:blank");
        ekran.onNothingSelected(galeri);
        assertEquals(Cevirici.pacUrlDondurBuyuk("101", 0), shadowOf(buyuk).getLastLoadedUrl());
        Dialog yukleniyor = ShadowDialog.getLatestDialog();
        assertTrue(yukleniyor.isShowing());
        // Destroying the screen must dismiss the loading dialog it opened.
        c.pause().stop().destroy();
        assertFalse(yukleniyor.isShowing());
    }

    @Test
    public void resimSayisi() {
        assertEquals(2, Cevirici.pacResimKayitSayisi("101"));
        // An unknown study gives 0, while an unreachable image server gives -1, so the two cases
        // stay apart.
        assertEquals(0, Cevirici.pacResimKayitSayisi("999"));
        android.preference.PreferenceManager.getDefaultSharedPreferences(com.dalnorel.android.components.SMConfig.context).edit()
                .putString("pacs_sunucusu", "http://127.0.0.1:1/pacs").commit();
        assertEquals(-1, Cevirici.pacResimKayitSayisi("101"));
    }

    private EntegreHastanelerListesi entegreAc(String hsKey) {
        EntegreHastanelerListesi ekran = ac(EntegreHastanelerListesi.class, new Intent().putExtra("HS_KEY", hsKey).putExtra("ADSOYAD", "Ali Yılmaz"));
        // Waits for the linked-hospital query to reach the server, then for the list to fill or
        // the empty notice to show, whichever this patient yields.
        bekle(() -> sunucu.sonIstek("entegreHastanelerSorguDAO.do.do") != null
                && (((ListView) ekran.findViewById(R.id.entegre_hastane_list)).getAdapter() != null
                || ekran.findViewById(R.id.kayit_yok).getVisibility() == View.VISIBLE));
        return ekran;
    }

    @Test
    public void entegreHastanelerZiyaretleriListeler() {
        EntegreHastanelerListesi ekran = entegreAc("H1");
        // The patient key is sent to the web service as key1.
        assertEquals("H1", sunucu.sonIstek("EntegreHastanelerWS.do").get("key1"));
        ListView liste = ekran.findViewById(R.id.entegre_hastane_list);
        assertEquals(2, liste.getAdapter().getCount());
        assertEquals(View.GONE, ekran.findViewById(R.id.kayit_yok).getVisibility());
        View satir = liste.getAdapter().getView(0, null, liste);
        assertEquals("Ege Şehir Hastanesi", yazi(satir.findViewById(R.id.hastane_adi)));
        // Clicking a visit opens its detail with the visit record, whose PY_KEY is Y1.
        satir.performClick();
        Intent detay = sonrakiEkran(ekran);
        assertEquals(EntegreHastanelerListesiDetay.class.getName(), detay.getComponent().getClassName());
        assertEquals("Y1", ((EntegreHastaneModel) detay.getSerializableExtra("hastane")).PY_KEY);
    }

    @Test
    public void ziyaretYoksaKayitYok() {
        EntegreHastanelerListesi ekran = entegreAc("H2");
        assertEquals(View.VISIBLE, ekran.findViewById(R.id.kayit_yok).getVisibility());
        // With no visits the list is hidden and the empty notice is shown.
        assertEquals(View.GONE, ekran.findViewById(R.id.entegre_hastane_list).getVisibility());
    }

    @Test
    public void ziyaretinTetkikleriPacsaGider() {
        EntegreHastanelerListesi liste = entegreAc("H1");
        ListView lv = liste.findViewById(R.id.entegre_hastane_list);
        lv.getAdapter().getView(0, null, lv).performClick();
        EntegreHastanelerListesiDetay detay = ac(EntegreHastanelerListesiDetay.class, sonrakiEkran(liste));
        ListView tetkikler = detay.findViewById(R.id.entegre_hastane_list);
        bekle(() -> tetkikler.getAdapter() != null);
        assertEquals(2, tetkikler.getAdapter().getCount());
        View pacsli = tetkikler.getAdapter().getView(0, null, tetkikler);
        View pacssiz = tetkikler.getAdapter().getView(1, null, tetkikler);
        // The second study has no images, so its icon is hidden and tapping it only shows a toast,
        // starting nothing.
        assertEquals(View.GONE, pacssiz.findViewById(R.id.pacs_img).getVisibility());
        pacssiz.performClick();
        assertEquals("Pacs Görüntüsü Bulunmuyor.", sonToast());
        assertNull(shadowOf(detay).getNextStartedActivity());
        pacsli.performClick();
        // The first study opens the web viewer. Its address carries the access id and an upload
        // page on the test server.
        PacsWebView web = ac(PacsWebView.class, sonrakiEkran(detay));
        String adres = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertNotNull(adres);
        assertTrue(adres, adres.contains("index.html?accessID=7001&accessPAGE=http://127.0.0.1:" + sunucu.port() + "/ek/camUpload"));
    }
}
