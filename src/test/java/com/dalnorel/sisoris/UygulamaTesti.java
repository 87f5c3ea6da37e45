/*
 * Sets up each test against a local hospital server started on a free port, with the app's
 * preferences and static connection state reset to point at it. Subclasses log in with girisYap,
 * open screens with ac and wait with bekle, which drives the Robolectric main looper while the
 * app's network calls finish on other threads. The server is stopped after each test.
 */
package com.dalnorel.sisoris;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dalnorel.android.components.SMActivity;
import com.dalnorel.android.components.SMConfig;
import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.android.components.SMSoap;
import com.dalnorel.sisoris.parametre.RISParLoginReturn;
import com.dalnorel.sisoris.parametre.RISParLoginSorgu;
import com.dalnorel.stubs.HastaneSunucusu;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Starts the hospital servers' stand-in for each test on a free port and points the app's settings
 * at it, as choosing its first institution would.
 */
@RunWith(AppRunner.class)
public abstract class UygulamaTesti {

    /**
     * Recreated for every test; subclasses read its last requests and port.
     */
    protected HastaneSunucusu sunucu;

    @Before
    public void sunucuyuBaslat() throws Exception {
        // Port 0 lets the system pick a free port, read back through port().
        sunucu = new HastaneSunucusu(0);
        sunucu.start();
        // Session, open activities and the logged-out dialog are static, so they are reset to keep
        // one test's state out of the next.
        SMSoap.clearSession();
        SMActivity.activities.clear();
        // the process-wide "logged out" dialog of an earlier test
        java.lang.reflect.Field uyari = SMActivity.class.getDeclaredField("alertdialog");
        uyari.setAccessible(true);
        uyari.set(null, null);
        String ek = "http://127.0.0.1:" + sunucu.port() + "/";
        // Both service and PACS URLs share the server's base address, under the "ek/" and "pacs/"
        // paths.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("default", sunucu.adres()).putString("hizmet_sunucusu", ek + "ek/")
                .putString("pacs_sunucusu", ek + "pacs/").putString("lisans", "Merkez Devlet Hastanesi").commit();
        // The context is set before loadServer, which reads the server settings from these
        // preferences.
        SMConfig.context = RuntimeEnvironment.getApplication();
        SMConfig.loadServer();
    }

    @After
    public void sunucuyuDurdur() {
        sunucu.stop();
    }

    /** Runs the main looper until the condition holds, while the app's calls run on their threads. */
    protected static void bekle(BooleanSupplier kosul) {
        // Fails after 15 seconds, polling every 10 ms.
        long son = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first lets results posted back from worker threads run before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (kosul.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > son) {
                throw new AssertionError("beklenen durum olmadı");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through the app's own LoginMan.do call, as Login does. */
    protected static void girisYap(String kod, String sifre) {
        SMDataSet dset = new SMDataSet(RISParLoginSorgu.class, "LoginMan.do");
        // The result dataset must be attached before callMethod so the login reply has somewhere
        // to go.
        dset.setResultDset(new SMDataSet(RISParLoginReturn.class, ""));
        dset.setValue("uskod", kod);
        dset.setValue("pwd", sifre);
        // Runs synchronously, so the session exists when this returns.
        dset.callMethod("doLogin");
    }

    protected static <T extends Activity> T ac(Class<T> sinif, Intent intent) {
        return Robolectric.buildActivity(sinif, intent).setup().get();
    }

    protected static String sonToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String yazi(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static Intent sonrakiEkran(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
