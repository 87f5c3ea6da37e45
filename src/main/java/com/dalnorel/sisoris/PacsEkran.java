/*
 * Displays the PACS images for one key as a swipeable gallery with a seek bar, step buttons, timed
 * playback and a brightness slider. onCreate reads the key and title from the launching intent,
 * takes the image count from Cevirici.pacResimKayitSayisi, and installs an ImageAdapter whose
 * getView fetches each image on a worker thread. The seek bar is the single route to the gallery:
 * buttons and the playback runnable change currentPacs and call setProgress, and its listener
 * moves the gallery. Playback state (handler, runnable, isPlaying, currentHiz) is shared by the
 * buttons and the posted runnable.
 */
package com.dalnorel.sisoris;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.android.components.SMActivity;
import com.dalnorel.android.components.SMLogger;
import com.dalnorel.android.components.SMSoap;
import com.dalnorel.sisoris.pacs.Cevirici;
import com.dalnorel.sisoris.utils.TouchImageView;
import com.dalnorel.sisoris.utils.ecogallery.EcoGallery;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Pacs Ekranlarını Görüntüleme Modülü
 *
 */
public class PacsEkran extends SMActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Number of images. It is overwritten by the Cevirici result even when the intent carries
     * "sayi", and the adapter count and seek bar maximum (sayi - 1) derive from it.
     */
    private int sayi = 0;
    private String fs_key = "";
    private String TAG = "RISPacsEkran";
    private String taniSTR = "";

    private Button btnRISP_geri;

    private TextView mImagePosition,
            oynamaHizi,
            sayfaSayisi,
            yuklenenSayfaSayisiTextview,
            txtRIS_baslik;

    private ImageButton oynat,
            geriBtn,
            ileriBtn,
            birOncekiBtn,
            birSonrakiBtn,
            basaAlBtn;
    private SeekBar seekBar;
    private EcoGallery ecoGallery;

    private ProgressDialog pD;
    private Handler handler;
    private Runnable runnable;

    /**
     * Count of distinct positions decoded so far, at most sayi. Forward limits use min(this, sayi
     * - 1), so with 3 loaded out of 10 images forward stepping and playback stop at index 3.
     */
    int yuklenenSayfaSayisi = 0;
    // Positions whose image has been counted in yuklenenSayfaSayisi.
    private final Set<Integer> yuklenenler = new HashSet<Integer>();
    /**
     * Index currently shown, kept in step with the seek bar progress.
     */
    int currentPacs = 0;

    /**
     * Delay in milliseconds between playback frames. Each forward or backward press lowers it by
     * azalmaHiz while it is above that step: 500, 400, 300, 200, 100, and then it stays at 100.
     * staticHiz is the value restored on reset or when playback ends.
     */
    private int currentHiz = 500;
    private int staticHiz = 500;
    private int azalmaHiz = 100;

    private boolean isPlaying = false;

    private ImageView selectedImage;

    /**
     * Direction codes passed to oynatPacs, which compares them against the literals 1 and -1.
     */
    private static int ileri = 1;
    public static int geri = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pacs_ekran);

        mImagePosition = (TextView) findViewById(R.id.imagePosition);
        oynamaHizi = (TextView) findViewById(R.id.oynamaHizi);
        sayfaSayisi = (TextView) findViewById(R.id.sayfaSayisi);
        yuklenenSayfaSayisiTextview = (TextView) findViewById(R.id.yuklenenSayfaSayisi);
        txtRIS_baslik = (TextView) findViewById(R.id.txtRIS_pacs_baslik);

        oynat = (ImageButton) findViewById(R.id.btnPlay);
        ileriBtn = (ImageButton) findViewById(R.id.btnForward);
        geriBtn = (ImageButton) findViewById(R.id.btnBackward);
        birOncekiBtn = (ImageButton) findViewById(R.id.btnPrevious);
        birSonrakiBtn = (ImageButton) findViewById(R.id.btnNext);
        basaAlBtn = (ImageButton) findViewById(R.id.btnRepeat);

        btnRISP_geri = (Button) findViewById(R.id.btnRISP_geri);
        seekBar = (SeekBar) findViewById(R.id.pacs_seek_bar);
        ecoGallery = (EcoGallery) findViewById(R.id.gallery);

        final LinearLayout footerLayout = (LinearLayout) findViewById(R.id.player_footer_bg);

        btnRISP_geri.setOnClickListener(view -> finish());

        try {
            Intent gelenIntent = getIntent();
            if (gelenIntent.hasExtra("fsKey")) {
                fs_key = gelenIntent.getStringExtra("fsKey");
                taniSTR = gelenIntent.getStringExtra("tani");
                sayi = gelenIntent.getIntExtra("sayi", 0);
            }
            // The count from Cevirici replaces any "sayi" extra. With no "fsKey" extra, fs_key
            // stays the empty string.
            sayi = Cevirici.pacResimKayitSayisi(fs_key);
            if (sayi == 0) {
                Toast.makeText(getApplicationContext(), "Hastaya ait pacs görüntüsü bulunmamaktadır!", Toast.LENGTH_LONG).show();
                finish();
                // Setting sayi to 1 makes the seek bar maximum 0 rather than -1 while the activity
                // closes.
                sayi = 1;
            } else if (sayi == 1) {
                // With a single image there is nothing to step through or play, so the player
                // controls are hidden.
                footerLayout.setVisibility(View.GONE);
            }


            txtRIS_baslik.setText(taniSTR);
            sayfaSayisi.setText("Pacs Sayısı: " + sayi);
            ecoGallery.setAdapter(new ImageAdapter(this));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This listener moves the gallery both for user drags and for setProgress
                    // calls from the buttons and the playback runnable.
                    currentPacs = progress;
                    mImagePosition.setText(String.valueOf(progress + 1));
                    ecoGallery.setSelection(progress);
                }
            });
        } catch (Exception e) {
            // mesajGoster finishes the activity once its dialog is confirmed.
            SMLogger.e(TAG, "Pacs Gösteriminde Hata Oluştu", e);
            mesajGoster("Pacs Gösteriminde Hata Oluştu");
        }

        oynat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing removes the pending frame but keeps currentPacs, so the next play
                // resumes from the same image.
                if (isPlaying) {
                    handler.removeCallbacks(runnable);
                    oynat.setImageResource(R.drawable.btn_play);
                    isPlaying = false;
                } else {
                    oynatPacs(ileri);
                    oynat.setImageResource(R.drawable.btn_pause);
                    isPlaying = true;
                }
            }
        });
        ileriBtn.setOnClickListener(view -> {
            // Each press speeds playback up and restarts it forwards from currentPacs, replacing
            // any run in progress.
            if (currentHiz > azalmaHiz) {
                currentHiz = currentHiz - azalmaHiz;
            }
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            oynatPacs(ileri);
            oynat.setImageResource(R.drawable.btn_pause);
            isPlaying = true;
        });
        geriBtn.setOnClickListener(view -> {
            // The same speed-up as forward, but playback restarts backwards from currentPacs.
            if (currentHiz > azalmaHiz) {
                currentHiz = currentHiz - azalmaHiz;
            }
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            oynatPacs(geri);
            oynat.setImageResource(R.drawable.btn_pause);
            isPlaying = true;
        });
        birOncekiBtn.setOnClickListener(view -> {
            if (currentPacs > 0) {
                currentPacs--;
                seekBar.setProgress(currentPacs);
            }
        });
        birSonrakiBtn.setOnClickListener(view -> {
            // Forward stepping is bounded by the number of images loaded so far, and by the last
            // image.
            if (currentPacs < Math.min(yuklenenSayfaSayisi, sayi - 1)) {
                currentPacs++;
                seekBar.setProgress(currentPacs);
            }
        });
        basaAlBtn.setOnClickListener(view -> {
            // Reset stops playback, restores the default speed and jumps back to the first image.
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            oynat.setImageResource(R.drawable.btn_play);
            isPlaying = false;
            currentPacs = 0;
            currentHiz = staticHiz;
            seekBar.setProgress(0);
        });
        seekBar.setProgress(0);


        // brightness
        final SeekBar sb_value = (SeekBar) findViewById(R.id.sb_value);
        // Progress 100 is the neutral point of the brightness filter, since setBrightness then
        // gives an overlay with alpha 0.
        sb_value.setProgress(100);
        sb_value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The filter is set only on the gallery's currently selected view. Other image
                // views keep whatever filter they had.
                selectedImage = (ImageView) ecoGallery.getSelectedView();
                selectedImage.setColorFilter(setBrightness(progress));
            }
        });
        findViewById(R.id.brightness_reset).setOnClickListener(view -> sb_value.setProgress(100));

    }

    /**
     * Maps 0..200 to a colour overlay. Above 100 it lays white over the image with alpha (progress
     * - 100) * 255 / 100, so 150 gives 127. Below 100 it lays black with alpha (100 - progress) *
     * 255 / 100 in SRC_ATOP, so 40 gives 153 and only the image's own pixels are darkened.
     */
    public static PorterDuffColorFilter setBrightness(int progress) {
        Log.i("PorterDuffColorFilter", progress + "");
        if (progress >= 100) {
            int value = (progress - 100) * 255 / 100;
            return new PorterDuffColorFilter(Color.argb(value, 255, 255, 255),
                    PorterDuff.Mode.SRC_OVER);
        } else {
            int value = (100 - progress) * 255 / 100;
            return new PorterDuffColorFilter(Color.argb(value, 0, 0, 0),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * @param ilerlemeSekli 1 ileri, -1 geri oynatma yönü
     */
    private void oynatPacs(final int ilerlemeSekli) {
        // The handler is created lazily on the UI thread and reused, so removeCallbacks elsewhere
        // reaches the same queue.
        if (handler == null) {
            handler = new Handler();
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Backwards, the current index is shown first and then decremented. Starting
                    // at 2, frames show 2, 1, 0, and then playback stops and the default speed
                    // returns.
                    if (ilerlemeSekli == -1) {
                        seekBar.setProgress(currentPacs);
                        if (currentPacs == 0) {
                            handler.removeCallbacks(runnable);
                            oynat.setImageResource(R.drawable.btn_play);
                            isPlaying = false;
                            currentHiz = staticHiz;
                            currentPacs = 0;
                        } else {
                            currentPacs--;
                            handler.postDelayed(this, currentHiz);
                        }

                    } else if (ilerlemeSekli == 1) {
                        seekBar.setProgress(currentPacs);
                        // Going forwards stops at the loaded-image count or the last image. It
                        // then rewinds currentPacs to 0 for the next play.
                        if (currentPacs >= Math.min(yuklenenSayfaSayisi, sayi - 1)) {
                            handler.removeCallbacks(runnable);
                            oynat.setImageResource(R.drawable.btn_play);
                            isPlaying = false;
                            currentHiz = staticHiz;
                            currentPacs = 0;
                        } else {
                            currentPacs++;
                            handler.postDelayed(this, currentHiz);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first frame runs after 1 ms. Later frames reschedule themselves with the current
        // currentHiz.
        handler.postDelayed(runnable, 1);
    }

    /**
     * Posts a single step 10 seconds later, which shows currentPacs and advances the index by one.
     * The removeCallbacks inside run only drops other pending posts of the same runnable.
     */
    private void ilkPacs() {
        if (handler == null) {
            handler = new Handler();
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    seekBar.setProgress(currentPacs);
                    currentPacs++;
                    handler.removeCallbacks(runnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 10 * 1000);
    }

    @Override
    protected void onDestroy() {
        // Pending playback frames are removed so that no runnable updates views after the activity
        // is destroyed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
                               long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Supplies one freshly built image view per position. Each view is empty until its download
     * completes.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            // getCount also sets the seek bar maximum to sayi - 1 each time the gallery asks for
            // the count.
            seekBar.setMax(sayi - 1);
            return sayi;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            // The image is downloaded on a worker thread, once per getView call, and shown on the
            // UI thread when it arrives. convertView is not reused.
            String url = Cevirici.pacUrlDondurKucuk(fs_key, position);
            Log.v("PACS URL", url);
            TouchImageView i = null;
            i = new TouchImageView(mContext);
            i.setLayoutParams(new EcoGallery.LayoutParams(
                    EcoGallery.LayoutParams.FILL_PARENT,
                    EcoGallery.LayoutParams.FILL_PARENT));
            final TouchImageView gorunum = i;

            new Thread(() -> {
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is
                // established, and for each read after that.
                int timeoutConnection = 30000;
                // The same 30-second limit applies to connecting and to each socket read.
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                // Prepare a request object
                BasicHttpContext localContext = new BasicHttpContext();
                HttpGet httppost = new HttpGet(url);
                // The request sends SMSoap.jsesionId as its Cookie header.
                httppost.addHeader("Cookie", SMSoap.jsesionId);

                Bitmap bitmap = null;

                HttpResponse response = null;
                try {
                    response = httpclient.execute(httppost, localContext);
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // On an IOException the view stays empty. On a ClientProtocolException,
                    // response stays null, the outer catch logs the failure, and the view stays
                    // empty as well.
                    httpclient.getConnectionManager().shutdown();
                    return;
                }

                HttpEntity entity = response.getEntity();

                entity.getContentLength();
                InputStream is = null;
                try {
                    is = entity.getContent();
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }

                // Decoding happens on the worker thread, and the connection manager is then shut
                // down. Only the resulting bitmap is passed to the UI thread, where the view is
                // updated.
                bitmap = BitmapFactory.decodeStream(is);
                httpclient.getConnectionManager().shutdown();
                final Bitmap resim = bitmap;
                runOnUiThread(() -> {
                    gorunum.setImageBitmap(resim);

                    // Only successful decodes of positions not counted before are counted, capped
                    // at sayi. This counter is what bounds forward stepping and playback.
                    if (resim != null && yuklenenler.add(position) && yuklenenSayfaSayisi < sayi) {
                        yuklenenSayfaSayisi++;
                        seekBar.setMax(sayi - 1);
                        yuklenenSayfaSayisiTextview.setText("/ " + sayi);
                    }
                });
            } catch (Exception e) {
                SMLogger.e(TAG, "Pacs görüntüsü yüklenemedi", e);
            }
            }).start();
            // Returned right away while the download runs, so the gallery can lay out before the
            // image arrives.
            return i;
        }
    }

    /**
     * Shows a non-cancelable dialog whose OK button closes it and finishes the activity.
     */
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
}
