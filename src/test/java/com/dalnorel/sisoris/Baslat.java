package com.dalnorel.sisoris;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnorel.stubs.HastaneSunucusu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host, Robolectric (README): starts the hospital servers' stand-in on the
 * port of the app's "default" setting, opens the launcher activity Login, prints the texts on its
 * screen and writes a picture of it to target/login.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Baslat {

    @Test
    public void uygulamayiBaslat() throws Exception {
        HastaneSunucusu sunucu = new HastaneSunucusu(HastaneSunucusu.VARSAYILAN_PORT);
        sunucu.start();
        try {
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            View ekran = login.getWindow().getDecorView();
            System.out.println("Ekran: " + login.getTitle());
            yazdir(ekran);
            Bitmap resim = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
            ekran.draw(new Canvas(resim));
            try (FileOutputStream out = new FileOutputStream("target/login.png")) {
                resim.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Resim: target/login.png");
        } finally {
            sunucu.stop();
        }
    }

    private static void yazdir(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            System.out.println("  " + v.getClass().getSimpleName() + ": " + (t.getText().length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                yazdir(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
