/*
 * Tests the app's shared components in Robolectric: binding of SMText and SMSpinner to an
 * SMDataSet record, labels and dates, button styles and animation, image loading and caching, file
 * downloads, logging, the activity stack and crash handling, SMPage hooks, Volley's session cookie
 * and the Utils helpers. The sunucu server, the bekle wait with a condition and the ac screen
 * opener come from UygulamaTesti. Images are fetched from sunucu through the URLs pacs builds, and
 * two tests start their own HttpServer on a free loopback port.
 */
package com.dalnorel.sisoris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.dalnorel.android.components.ButtonListener;
import com.dalnorel.android.components.FileDownloader;
import com.dalnorel.android.components.FileDownloaderResult;
import com.dalnorel.android.components.LogSingleton;
import com.dalnorel.android.components.SMAButton;
import com.dalnorel.android.components.SMActivity;
import com.dalnorel.android.components.SMButton;
import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.android.components.SMDateEdit;
import com.dalnorel.android.components.SMImageLoader;
import com.dalnorel.android.components.SMImageView;
import com.dalnorel.android.components.SMLabel;
import com.dalnorel.android.components.SMLogger;
import com.dalnorel.android.components.SMPage;
import com.dalnorel.android.components.SMSoap;
import com.dalnorel.android.components.SMSpinner;
import com.dalnorel.android.components.SMText;
import com.dalnorel.sisoris.utils.MyVolley;
import com.dalnorel.sisoris.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public class BilesenTest extends UygulamaTesti {

    /**
     * Record type for the SMDataSet tests; ad and sayi start as "" and 0 and tarih as null, so
     * each binding starts from known values.
     */
    public static class Kayit {
        public String ad = "";
        public Integer sayi = 0;
        public Date tarih;
    }

    /**
     * Each call builds a new Activity taken through create, start and resume, giving views and
     * dialogs a live window.
     */
    private static Activity ekran() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * URL of the small image at position sira of exam 108 on sunucu, in the form
     * Cevirici.pacUrlDondurKucuk builds; positions count from 0, so pacs(1) is the second image.
     */
    private String pacs(int sira) {
        return "http://127.0.0.1:" + sunucu.port() + "/pacs/resim?fskey=108&sira=" + sira + "&boyut=kucuk";
    }

    @Test
    public void metinAlaniAlanaYazar() throws Exception {
        Activity a = ekran();
        SMDataSet ds = new SMDataSet(Kayit.class, "");
        SMText ad = new SMText(a);
        // After setDataField, setText stores the text in the record's ad field at once.
        ad.setDataField(ds, "ad");
        ad.setText("Ayşe");
        assertEquals("Ayşe", ds.getString("ad"));
        // Text typed straight into the inner EditText reaches the record only when focus leaves,
        // which onFocusChange with false stands for.
        ad.component.setText("Fatma");
        ad.onFocusChange(ad.component, false);
        assertEquals("Fatma", ds.getString("ad"));
        SMText sayi = new SMText(a);
        sayi.setDataField(ds, "sayi");
        sayi.setText("42");
        assertEquals(Integer.valueOf(42), ds.getInteger("sayi"));
        // A number field takes "42" as 42, and text that is no number stores 0 instead of failing.
        sayi.setText("kırk");
        assertEquals(Integer.valueOf(0), ds.getInteger("sayi"));
        SMText tarih = new SMText(a);
        tarih.setDataField(ds, "tarih");
        Date gun = new SimpleDateFormat("dd.MM.yyyy").parse("05.03.2026");
        tarih.setText(gun);
        // Dates show as day/month/year without leading zeros, so 5 March 2026 reads "5/3/2026",
        // while the field keeps the Date itself.
        assertEquals("5/3/2026", tarih.getText());
        assertEquals(gun, ds.getDate("tarih"));
        SMDataSet liste = new SMDataSet(Kayit.class, "");
        liste.setValue("ad", "a");
        ad.setMultiText(liste, "ad");
        // setMultiText writes the field of each record followed by a line break, so one record "a"
        // gives "a\n".
        assertEquals("a\n", ad.getText());
        // A null data set raises no exception; the component shows an alert with this message
        // instead.
        new SMText(a).setDataField(null, "ad");
        assertEquals("SMText'e Dataset atanamadı!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void acilirListeSecimiAlanaYazar() {
        Activity a = ekran();
        LinearLayout kok = new LinearLayout(a);
        Spinner s1 = new Spinner(a);
        s1.setId(101);
        Spinner s2 = new Spinner(a);
        s2.setId(102);
        kok.addView(s1);
        kok.addView(s2);
        // SMSpinner finds its Spinner by id in the activity's content, so both spinners are placed
        // before the components are built.
        a.setContentView(kok);
        SMDataSet ds = new SMDataSet(Kayit.class, "");
        String[] adlar = {"Bir", "İki"};
        SMSpinner ad = new SMSpinner(a, 101);
        ad.setSpinnerValue(adlar);
        ad.setSpinnerItem(adlar);
        ad.setDatafield(ds, "ad");
        ad.setSelectedItem("İki");
        // Selections are delivered through the main looper, so the looper is run before each
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("İki", ds.getString("ad"));
        String[] sayilar = {"5", "x"};
        SMSpinner sayi = new SMSpinner(a, 102);
        sayi.setSpinnerValue(sayilar);
        sayi.setSpinnerItem(sayilar);
        sayi.setDatafield(ds, "sayi");
        // Binding alone stores the current selection, here the first item "5"; choosing "x", which
        // is no number, stores 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(5), ds.getInteger("sayi"));
        sayi.setSelectedItem("x");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(0), ds.getInteger("sayi"));
        ds.setValue("ad", "Bir");
        // The reverse direction: geSpinnertValue selects the item equal to the record's value,
        // "Bir" at position 0.
        ad.geSpinnertValue(ds, "ad");
        assertEquals(0, ad.component.getSelectedItemPosition());
        new SMSpinner(a, 101).setDatafield(null, "ad");
        assertEquals("SMSpinner'a Dataset atanamadı!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // an unknown field and an empty list leave the record as it is
        SMSpinner yanlis = new SMSpinner(a, 102);
        yanlis.setSpinnerItem(sayilar);
        yanlis.setDatafield(ds, "yok");
        yanlis.onItemSelected(s2, null, 0, 0);
        SMSpinner bos = new SMSpinner(a, 101);
        bos.setSpinnerValue(new String[0]);
        bos.setSpinnerItem(new String[0]);
        bos.setDatafield(ds, "ad");
        bos.onNothingSelected(s1);
        assertEquals("Bir", ds.getString("ad"));
    }

    @Test
    public void etiketVeTarih() throws Exception {
        Activity a = ekran();
        TextView t = new TextView(a);
        t.setId(7);
        a.setContentView(t);
        SMLabel etiket = new SMLabel(a, 7);
        etiket.setLabel("Merhaba");
        assertEquals("Merhaba", etiket.getLabel());
        // A Date label uses the same d/M/yyyy form, so 9 November 2026 reads "9/11/2026".
        etiket.setLabel(new SimpleDateFormat("dd.MM.yyyy").parse("09.11.2026"));
        assertEquals("9/11/2026", etiket.getLabel());
        SMDateEdit tarih = new SMDateEdit();
        // With no date every part shows as 0; dateDisplay(true) switches to the dd.MM.yyyy form.
        tarih.setDate(null);
        assertEquals("0/0/0", tarih.dateDisplay());
        tarih.setDate(new SimpleDateFormat("dd.MM.yyyy").parse("31.12.2025"));
        assertEquals("31.12.2025", tarih.dateDisplay(true));
        // The difference is counted in days and crosses the year boundary: 1 January 2026 minus 31
        // December 2025 is 1.
        assertEquals(1, tarih.substractDates(new SimpleDateFormat("dd.MM.yyyy").parse("01.01.2026"), new SimpleDateFormat("dd.MM.yyyy").parse("31.12.2025")));
    }

    @Test
    public void dugmeStilleriVeTiklama() {
        Activity a = ekran();
        Button b = new Button(a);
        a.setContentView(b);
        SMButton dugme = new SMButton(b, 0);
        dugme.setBackImage(R.drawable.onay, 0xff112233);
        dugme.setFocusBackImage(R.drawable.iptal, 0xff445566);
        // A press shows the image and colour given to setFocusBackImage, and a release brings back
        // those given to setBackImage.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.iptal, shadowOf(b.getBackground()).getCreatedFromResId());
        assertEquals(0xff445566, b.getCurrentTextColor());
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.onay, shadowOf(b.getBackground()).getCreatedFromResId());
        assertEquals(0xff112233, b.getCurrentTextColor());
        b.setFocusableInTouchMode(true);
        // Taking focus shows the same style as a press.
        b.requestFocus();
        assertEquals(R.drawable.iptal, shadowOf(b.getBackground()).getCreatedFromResId());
        assertEquals(0xff445566, b.getCurrentTextColor());
        b.clearFocus();
        b.setFocusableInTouchMode(false);
        Object[] tiklanan = new Object[1];
        // The listener receives the SMButton, not the platform Button it wraps.
        dugme.setOnClickListener(c -> tiklanan[0] = c);
        b.performClick();
        assertEquals(dugme, tiklanan[0]);

        // a button with no images keeps its own background and text colour on touch
        Button duz = new Button(a);
        a.setContentView(duz);
        new SMButton(duz, 0);
        android.graphics.drawable.Drawable arka = duz.getBackground();
        int renk = duz.getCurrentTextColor();
        duz.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        duz.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(arka, duz.getBackground());
        assertEquals(renk, duz.getCurrentTextColor());

        Button animasyonlu = new Button(a);
        a.setContentView(animasyonlu);
        boolean[] bitti = new boolean[1];
        SMAButton ab = new SMAButton(animasyonlu, new ButtonListener() {
            public void onAnimationBefore() {
            }

            public void onAnimationStart() {
            }

            public void onAnimationRepeat() {
            }

            public void onAnimationEnd() {
                bitti[0] = true;
            }
        }, R.anim.shake);
        // After the shake animation ends, the button's background is the first drawable given
        // here.
        ab.setAnimDrawables(R.drawable.onay, R.drawable.iptal);
        animasyonlu.performClick();
        // The animation runs over time, so its end is not reported during performClick and the
        // test waits for it.
        assertFalse(bitti[0]);
        bekle(() -> bitti[0]);
        assertEquals(R.drawable.onay, shadowOf(animasyonlu.getBackground()).getCreatedFromResId());
    }

    @Test
    public void resimAdrestenGorunumeOnbellekten() {
        Activity a = ekran();
        SMImageView resim = new SMImageView(a);
        // Decoding is capped at 70 pixels on the longer side; the test image comes out 48 pixels
        // wide under that cap.
        SMImageLoader.getInstance().maxsize = 70;
        resim.loadImage(pacs(0));
        bekle(() -> resim.component.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) resim.component.getDrawable()).getBitmap();
        assertEquals(48, bitmap.getWidth());
        // With sunucu stopped, the second view can only get the image from what the first load
        // cached.
        sunucu.stop();
        ImageView ikinci = new ImageView(a);
        ikinci.setTag(pacs(0));
        // The width check tells the loaded bitmap apart from the pictureframe placeholder, which
        // may also be a BitmapDrawable.
        SMImageLoader.getInstance().loadImage(ikinci, R.drawable.pictureframe);
        bekle(() -> ikinci.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) ikinci.getDrawable()).getBitmap().getWidth() == 48);
    }

    @Test
    public void dosyaIndirici() throws Exception {
        Activity a = ekran();
        Object[] sonuc = new Object[2];
        FileDownloaderResult geri = new FileDownloaderResult() {
            public void beforeFetch(FileDownloader caller) {
            }

            public void afterFetch(String path, boolean success) {
                sonuc[0] = path;
                sonuc[1] = success;
            }
        };
        // afterFetch reports the saved file's path and whether the download succeeded; the saved
        // bytes must match stubs/pacs/2.png exactly.
        new FileDownloader(a, geri).download(pacs(1));
        bekle(() -> sonuc[1] != null);
        assertTrue((Boolean) sonuc[1]);
        assertArrayEquals(Files.readAllBytes(new File("stubs/pacs/2.png").toPath()), Files.readAllBytes(new File((String) sonuc[0]).toPath()));
        sonuc[1] = null;
        // sunucu gives no image at position 9, so this download must report failure.
        new FileDownloader(a, geri).download(pacs(9));
        bekle(() -> sonuc[1] != null);
        assertFalse((Boolean) sonuc[1]);
        sonuc[1] = null;
        FileDownloader uzantili = new FileDownloader(a, geri);
        uzantili.setExtention("png");
        uzantili.download(pacs(1));
        bekle(() -> sonuc[1] != null);
        // With an extension set, the file is named after the URL's hash code followed by ".png".
        assertTrue((String) sonuc[0], ((String) sonuc[0]).endsWith(pacs(1).hashCode() + ".png"));
        // a download cut off midway reports failure and leaves no part of the file
        HttpServer kesik = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        kesik.createContext("/", ex -> {
            // A length of 0 makes the response chunked, so stopping the server after 100 bytes
            // ends the body without its final chunk.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[100]);
            ex.getResponseBody().flush();
            ex.getHttpContext().getServer().stop(0);
        });
        kesik.start();
        sonuc[1] = null;
        new FileDownloader(a, geri).download("http://127.0.0.1:" + kesik.getAddress().getPort() + "/dosya");
        bekle(() -> sonuc[1] != null);
        assertFalse((Boolean) sonuc[1]);
        // The path is still reported on failure, so the test can check that the partial file was
        // removed.
        assertFalse(new File((String) sonuc[0]).exists());
    }

    @Test
    public void gunlukDosyasinaYazar() throws Exception {
        // SMLogger.e writes to logcat, seen here through ShadowLog, and appends "tag: message" to
        // that day's file logs/log_dd.MM.yyyy.log under LogSingleton's cache directory.
        SMLogger.e("Deneme", "bir hata oldu");
        assertTrue(ShadowLog.getLogsForTag("Deneme").get(0).msg.contains("bir hata oldu"));
        File dosya = new File(LogSingleton.getInstance().getCACHE_DIR(), "logs/log_" + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + ".log");
        assertTrue(new String(Files.readAllBytes(dosya.toPath()), "UTF-8").contains("Deneme: bir hata oldu"));
    }

    @Test
    public void cikisVeBeklenmeyenHata() {
        Intent i = new Intent().putExtra("HST_KEY", "7001").putExtra("TETKIKADI", "Grafi");
        PacsWebView bir = ac(PacsWebView.class, i);
        // a closed screen leaves the stack and hands the handler back
        org.robolectric.android.controller.ActivityController<PacsWebView> kapanan = Robolectric.buildActivity(PacsWebView.class, i).setup();
        // While it is set up, the newest PacsWebView is the default uncaught exception handler.
        assertEquals(kapanan.get(), Thread.getDefaultUncaughtExceptionHandler());
        kapanan.pause().stop().destroy();
        assertEquals(bir, Thread.getDefaultUncaughtExceptionHandler());
        assertFalse(SMActivity.activities.contains(kapanan.get()));
        PacsWebView iki = ac(PacsWebView.class, i);
        assertEquals(iki, Thread.getDefaultUncaughtExceptionHandler());
        SMSoap.setJsesionId("JSESSIONID=x");
        // exit finishes every screen still in the stack and sets the session cookie to an empty
        // string.
        SMActivity.exit();
        assertTrue(bir.isFinishing() && iki.isFinishing());
        assertEquals("", SMSoap.getJsesionId());

        PacsWebView uc = ac(PacsWebView.class, i);
        // An uncaught exception finishes the screen, starts Login and kills the process, which
        // ShadowProcess records instead of ending the test run.
        uc.uncaughtException(Thread.currentThread(), new IllegalStateException("çöktü"));
        assertTrue(uc.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    public static class Sayfa extends SMPage {
        String olaylar = "";

        /**
         * Each hook appends one letter, so the string shows which hooks ran and in what order.
         */
        public void init() {
            olaylar += "i";
        }

        public void load() {
            olaylar += "l";
        }

        public void pause() {
            olaylar += "p";
        }
    }

    @Test
    public void sayfaKancalari() {
        Sayfa sayfa = Robolectric.buildActivity(Sayfa.class).setup().pause().resume().get();
        // setup gives "il" and pause adds "p"; the resume after the pause adds nothing, so load is
        // not repeated on that resume.
        assertEquals("ilp", sayfa.olaylar);
    }

    @Test
    public void volleyCerezliIstekVeResim() throws Exception {
        AtomicReference<String> cerez = new AtomicReference<>();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            // The handler records the request's Cookie header so the test can check what MyVolley
            // sent.
            cerez.set(ex.getRequestHeaders().getFirst("Cookie"));
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        s.start();
        try {
            MyVolley.init(ekran());
            // Requests made through MyVolley's queue carry SMSoap's session id as their Cookie
            // header, checked below as "JSESSIONID=abc".
            SMSoap.setJsesionId("JSESSIONID=abc");
            String[] cevap = new String[1];
            MyVolley.getRequestQueue().add(new StringRequest(Request.Method.GET, "http://127.0.0.1:" + s.getAddress().getPort() + "/",
                    r -> cevap[0] = r, e -> cevap[0] = "hata " + e));
            bekle(() -> cevap[0] != null);
            assertEquals("ok", cevap[0]);
            assertEquals("JSESSIONID=abc", cerez.get());
        } finally {
            s.stop(0);
        }
        Bitmap[] resim = new Bitmap[1];
        MyVolley.getImageLoader().get(pacs(2), new ImageLoader.ImageListener() {
            public void onResponse(ImageLoader.ImageContainer c, boolean hemen) {
                resim[0] = c.getBitmap();
            }

            public void onErrorResponse(com.android.volley.VolleyError e) {
            }
        });
        // the image loader hands its answers on in batches, 100 ms after they arrive
        bekle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return resim[0] != null;
        });
        // Width and height 0 mean no size limit, the same key as the unsized request above, so the
        // image is now in the loader's cache.
        assertTrue(MyVolley.getImageLoader().isCached(pacs(2), 0, 0));
    }

    @Test
    public void baglantiVeTarihler() {
        Activity a = ekran();
        // Robolectric starts with an active network, so isOnline is true until the network info is
        // set to null.
        assertTrue(Utils.isOnline(a));
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Utils.isOnline(a));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), Utils.getCurrentDate());
        assertEquals(Utils.getCurrentDate(), Utils.currentDateToString());
        // dateToString takes a 0-based month as Calendar does, so (2026, 0, 5) is 5 January, and
        // pads day and month to two digits.
        assertEquals("05.01.2026", Utils.dateToString(2026, 0, 5));
        assertEquals("15.09.2026", Utils.dateToString(2026, 8, 15));
        assertEquals("01.10.2026", Utils.dateToString(2026, 9, 1));
        assertEquals("31.12.2026", Utils.dateToString(2026, 11, 31));
        // timeToString pads hours and minutes to two digits, giving "09:05".
        assertEquals("09:05", Utils.timeToString(9, 5));
        assertEquals("23:59", Utils.timeToString(23, 59));
        Calendar c = Calendar.getInstance();
        assertEquals(c.get(Calendar.MONTH), Utils.currentDatetime().month);
        assertTrue(Utils.currentTimeToString().matches("\\d\\d:\\d\\d"));
    }
}
