/*
 * Shows a PACS image page in an embedded WebView, built from the configured server address plus
 * keys passed in the launching Intent. onCreate wires the back button, normalizes the server
 * address, builds the page URL from one of two Intent shapes, and either loads it or closes the
 * screen when the image count is zero. MyBrowser keeps followed links inside the same WebView, and
 * mesajGoster reports a failure in a dialog whose button closes the screen.
 */
package com.dalnorel.sisoris;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.android.components.SMActivity;
import com.dalnorel.android.components.SMConfig;
import com.dalnorel.android.components.SMLogger;

public class PacsWebView extends SMActivity {

    private WebView wv1;
    private ProgressDialog pD;
    /**
     * Image count; it stays 0 unless an Intent branch sets it, and 0 makes onCreate close the
     * screen with a toast instead of loading, including when neither extra is present.
     */
    private int sayi = 0;
    private String fs_key="", HST_KEY="";
    private String TAG="RISPacsEkran";
    private String taniSTR = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pacs_webview);

        TextView txtRIS_pacs_baslik = (TextView) findViewById(R.id.txtRIS_pacs_baslik);

        Button btnRISP_geri = (Button) findViewById(R.id.btnRISP_geri);

         wv1 = (WebView) findViewById(R.id.webView);
        wv1.setWebViewClient(new MyBrowser());

        btnRISP_geri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Ensures a trailing slash so paths can be appended directly: "srv" becomes "srv/", while
        // "srv/" is left as is.
        String hizmet_sunucusu = SMConfig.getParameterValue("hizmet_sunucusu").trim();

        if (!(hizmet_sunucusu.charAt(hizmet_sunucusu.length() - 1) == '/'))
            hizmet_sunucusu = hizmet_sunucusu + "/";

        try {

            String pacsURL = "";

            Intent mainSayfa = getIntent();

            // With fsKey, the count comes from the "sayi" extra (0 if absent) and the access ID
            // gets an "FS" prefix; fsKey "12" gives accessID=FS12, with accessPAGE pointing at the
            // same server's camUpload.
            if(mainSayfa.hasExtra("fsKey")){
                fs_key = mainSayfa.getStringExtra("fsKey");
                taniSTR = mainSayfa.getStringExtra("tani");

                sayi = mainSayfa.getIntExtra("sayi",0);
                pacsURL=hizmet_sunucusu+"webview/index.html?accessID=FS"+fs_key+"&accessPAGE="+hizmet_sunucusu+"camUpload?tur=";
            }else if (mainSayfa.hasExtra("HST_KEY")) {
                HST_KEY = mainSayfa.getStringExtra("HST_KEY");
                taniSTR = mainSayfa.getStringExtra("TETKIKADI");
                String pcs =  mainSayfa.getStringExtra("webPascsUrl");

                sayi = 1;
                pacsURL=hizmet_sunucusu+"webview/index.html?accessID="+HST_KEY+"&accessPAGE="+pcs+"camUpload?tur=";
            }

            if (sayi == 0) {
                Toast.makeText(getApplicationContext(),"Hastaya ait pacs görüntüsü bulunmamaktadır!",Toast.LENGTH_LONG).show();
                finish();
            } else {
                txtRIS_pacs_baslik.setText(taniSTR);

                wv1.getSettings().setLoadsImagesAutomatically(true);
                wv1.getSettings().setJavaScriptEnabled(true);
                wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                wv1.loadUrl(pacsURL);
            }
        } catch (Exception e) {
            // Exceptions raised while reading the extras or starting the load end in a log entry
            // and a dialog that finishes the activity.
            SMLogger.e(TAG, "Pacs Gösteriminde Hata Oluştu", e);
            mesajGoster("Pacs Gösteriminde Hata Oluştu");
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so Tamam is the only way out,
     * and it also finishes the activity.
     */
    public void mesajGoster(String mesaj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mesaj)
                .setCancelable(false)
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        AlertDialog alertMesaj = builder.create();
        alertMesaj.show();
    }

    /**
     * Loads each navigated URL in this same WebView and returns true so the link is not handed to
     * another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
