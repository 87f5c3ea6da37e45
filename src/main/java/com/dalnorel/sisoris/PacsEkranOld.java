/*
 * Older PACS viewer that pairs a Gallery of thumbnails with a WebView. The thumbnails use
 * Cevirici.pacUrlDondurKucuk URLs loaded through SMImageLoader, and the WebView shows the
 * pacUrlDondurBuyuk URL for the selected position. Selecting a thumbnail loads the large URL,
 * shows a non-cancelable progress dialog that the WebChromeClient closes at 100% progress, updates
 * the "n / total" label and moves the highlight border to the new thumbnail.
 */
package com.dalnorel.sisoris;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.android.components.SMActivity;
import com.dalnorel.android.components.SMImageLoader;
import com.dalnorel.android.components.SMLogger;
import com.dalnorel.sisoris.pacs.Cevirici;

/**
 * Pacs Ekranlarını Görüntüleme Modülü
 *
 */
public class PacsEkranOld extends SMActivity implements AdapterView.OnItemSelectedListener {
    private int sayi = 0;
    private String fs_key = "";
    private String TAG = "RISPacsEkran";
    private TextView mImagePosition;
    private Button btnRISP_geri;

    private WebView mPacsWebView;
    private ProgressDialog pD;
    /**
     * Last highlighted thumbnail, kept so that its border can be removed when another is selected.
     */
    private View previousView;
    /**
     * One-based position shown in the label.
     */
    private int myPosition = 1;
    private String taniSTR = "";
    private TextView txtRIS_baslik;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rispacs_ekran_old);


        mPacsWebView = (WebView) findViewById(R.id.pacsWebView);
        mPacsWebView.setBackgroundResource(R.color.layout_back_color);
        mPacsWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The loading dialog opened in onItemSelected is closed only once the page reports
                // 100% progress.
                if (progress == 100) {
                    if (pD != null) {
                        pD.dismiss();
                        pD.cancel();
                    }
                }
            }
        });

        mImagePosition = (TextView) findViewById(R.id.imagePosition);
        txtRIS_baslik = (TextView) findViewById(R.id.txtRIS_pacs_baslik);

        btnRISP_geri = (Button) findViewById(R.id.btnRISP_geri);
        btnRISP_geri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            Intent gelenIntent = getIntent();
            if (gelenIntent.hasExtra("fsKey")) {
                // Both extras are read only when "fsKey" is present. Otherwise fs_key stays empty.
                fs_key = gelenIntent.getStringExtra("fsKey").toString();
                taniSTR = gelenIntent.getStringExtra("tani").toString();
            }

            sayi = Cevirici.pacResimKayitSayisi(fs_key);
            if (sayi == 0) {
                // A count of zero becomes 1, so the gallery still holds one item.
                sayi = 1;
            }

            mImagePosition.setText(String.valueOf(myPosition) + " / " + String.valueOf(sayi));

            txtRIS_baslik.setText(taniSTR);

            Gallery g = (Gallery) findViewById(R.id.gallery);
            g.setAdapter(new ImageAdapter(this));
            // Unselected thumbnails are dimmed to 35% opacity, and the first thumbnail is
            // selected.
            g.setUnselectedAlpha(0.35f);
            g.setOnItemSelectedListener(this);
            g.setSelection(0, true);
        } catch (Exception e) {
            SMLogger.e(TAG, "Pacs Gösteriminde Hata Oluştu", e);
            mesajGoster("Pacs Gösteriminde Hata Oluştu");
        }
    }

    @Override
    protected void onDestroy() {
        // The web view's content and cache are cleared, and a loading dialog still shown is closed,
        // before the activity is destroyed.
        if (pD != null) {
            pD.dismiss();
        }
        mPacsWebView.removeAllViews();
        mPacsWebView.clearHistory();
        mPacsWebView.clearCache(true);
        mPacsWebView.clearView();
        mPacsWebView = null;

        System.gc();
        Log.v("Close", "PacsViewer");
        super.onDestroy();
    }

    /**
     * This method will be invoked when an item in the Gallery is selected.
     *
     * @param parent   The Gallery where the selection happened
     * @param v        The View within the Gallery that was selected
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that is selected
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        String url = Cevirici.pacUrlDondurBuyuk(fs_key, position);
        mPacsWebView.loadUrl(url);
        // Any earlier dialog is closed before a new one opens, so quick selections do not stack
        // dialogs.
        if (pD != null) {
            pD.dismiss();
            pD.cancel();
        }
        pD = ProgressDialog.show(this, getString(R.string.h_y_kleniyor), getString(R.string.h_l_tfen_bekleyiniz));
        pD.setCancelable(false);

        // The adapter position is zero-based, so position 0 shows as "1 / sayi".
        myPosition = position + 1;
        mImagePosition.setText(String.valueOf(myPosition) + " / " + String.valueOf(sayi));

        if (previousView != null) {
            previousView.setBackgroundDrawable(null);
        }

        // Full opacity overrides the gallery's dimming for the selected thumbnail, and the border
        // marks it.
        v.setAlpha(1.0f);
        v.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.imageborder));

        previousView = v;
    }

    public void mesajGoster(String mesaj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mesaj).setCancelable(false)
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * This method will be invoked when the selection disappears from this view.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // With no selection, the first large image is loaded if the gallery has any items.
        if (parent.getCount() > 0) {
            String url = Cevirici.pacUrlDondurBuyuk(fs_key, 0);
            mPacsWebView.loadUrl(url);
        }
    }

    /**
     * Küçük pacs resimlerini gösteren adaptör
     */
    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return sayi;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String url = Cevirici.pacUrlDondurKucuk(fs_key, position);
            Log.v("PACS URL", url);
            ImageView i = new ImageView(mContext);
            // Each thumbnail is a new 75 by 100 view. Its URL is stored as the tag before the view
            // goes to SMImageLoader.loadImage, which receives no other argument.
            i.setLayoutParams(new Gallery.LayoutParams(75, 100));
            i.setBackgroundResource(R.drawable.pictureframe);
            i.setTag(url);
            SMImageLoader.getInstance().loadImage(i);
            return i;
        }

        private Context mContext;
    }
}
