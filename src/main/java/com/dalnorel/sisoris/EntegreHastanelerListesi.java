/*
 * Shows one patient's hospital records (hospital name, entry date, doctor, polyclinic) from
 * integrated hospitals. onCreate takes HS_KEY and ADSOYAD from the Intent. entegreHastanelerWS
 * first asks the server to run tumHastanelerdenIslemleriSorgula, and only when that call returns
 * does getEntegreHastaneList fetch the records keyed by HS_KEY. It then fills the ListView or
 * shows the empty-state text instead. Two back presses within two seconds log out to Login, while
 * the header button only finishes this screen.
 */
package com.dalnorel.sisoris;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.android.components.SMSorgu;
import com.dalnorel.android.components.SorguResult;
import com.dalnorel.sisoris.model.EntegreHastaneModel;
import com.dalnorel.sisoris.parametre.EntegreHastaneListesiReturn;
import com.dalnorel.sisoris.parametre.EntegreHastaneListesiSorgu;

import java.util.ArrayList;

public class EntegreHastanelerListesi extends Activity {

    private ListView entegreHastaneListesi;
    private TextView txtRIS_baslik;
    private Button geriButton;
    private String HS_KEY, ADSOYAD;
    private DatePickerDialog.OnDateSetListener dateDialogListener;
    private EntegreHastaneListesiAdapter entegreHastaneListesiAdapter;
    private TextView kayitYok;

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is still true
     * logs out.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entegre_hastane_listesi);

        entegreHastaneListesi = (ListView) findViewById(R.id.entegre_hastane_list);
        txtRIS_baslik = (TextView) findViewById(R.id.txtRIS_baslik);
        geriButton = (Button) findViewById(R.id.btnRIS_geri);
        kayitYok = (TextView) findViewById(R.id.kayit_yok);

        geriButton.setText(getResources().getString(R.string.hasta_raporu));


        getIntent();
        // Without HS_KEY no query is made, and the screen stays on its initial layout after the
        // error toast.
        if (getIntent().hasExtra("HS_KEY")) {
            HS_KEY = getIntent().getStringExtra("HS_KEY");
            ADSOYAD = getIntent().getStringExtra("ADSOYAD");
            txtRIS_baslik.setText(ADSOYAD);
            entegreHastanelerWS();
        } else {
            Toast.makeText(this, getResources().getString(R.string.bir_hata_olustu), Toast.LENGTH_LONG).show();
        }

        geriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntegreHastanelerListesi.this.finish();
                System.gc();
            }
        });

    }


    //Tüm hastanelerdeki işlemleri çağıran metot; bittiğinde liste sorgulanır.
    public void entegreHastanelerWS() {
        // key1 carries the patient key and key2 is fixed to "0"; the returned data is not read,
        // the call only has to complete before the list is queried.
        SMDataSet sorguDataSet = new SMDataSet(EntegreHastaneListesiSorgu.class, "EntegreHastanelerWS.do");
        SMDataSet returnDataSet = new SMDataSet(EntegreHastaneListesiReturn.class, "");
        sorguDataSet.setValue("key1", HS_KEY);
        sorguDataSet.setValue("key2", "0");

        new SMSorgu(sorguDataSet, returnDataSet, new SorguResult() {
            @Override
            public void onResultExecution(SMDataSet smDataSet) {
                // Chaining the list query here means it never starts before the first server call
                // has returned.
                getEntegreHastaneList();
            }

            @Override
            public void onBeforeExecution(Activity activity, SMDataSet smDataSet) {
            }
        }).callMethod("tumHastanelerdenIslemleriSorgula");
    }


    //Entegre hastanelerden dönen listeyi gösterir. Kayıt yoksa liste gizlenir.
    private void getEntegreHastaneList() {
        SMDataSet sorguDataSet = new SMDataSet(EntegreHastaneListesiSorgu.class, "entegreHastanelerSorguDAO.do.do");
        SMDataSet returnDataSet = new SMDataSet(EntegreHastaneListesiReturn.class, "");

        // Unlike the first call, this SMSorgu receives the activity, and HS_KEY is put into the
        // query set in onBeforeExecution rather than on sorguDataSet directly.
        new SMSorgu(this, sorguDataSet, returnDataSet, new SorguResult() {
            @Override
            public void onResultExecution(SMDataSet smDataSet) {
                int recordCount = smDataSet.getRecordCount();
                // With at least one record the empty-state text is hidden and the list shown; with
                // zero records the reverse happens, and no adapter is set.
                if (recordCount > 0) {
                    kayitYok.setVisibility(View.GONE);
                    entegreHastaneListesi.setVisibility(View.VISIBLE);
                    ArrayList<EntegreHastaneModel> entegreHastaneModels = new ArrayList<EntegreHastaneModel>();
                    // Each record becomes an EntegreHastaneModel; PY_KEY, TDISWEBPACSURL and
                    // HASTANEAD are the fields EntegreHastanelerListesiDetay reads from the model
                    // it receives as its "hastane" extra.
                    for (int i = 0; i < smDataSet.getRecordCount(); i++) {
                        EntegreHastaneModel entegreHastaneModel = new EntegreHastaneModel();
                        entegreHastaneModel.HASTANEAD = smDataSet.getElement(i).getString("HASTANEAD");
                        entegreHastaneModel.GIRTARIH = smDataSet.getElement(i).getString("GIRTARIH");
                        entegreHastaneModel.ADOKTOR = smDataSet.getElement(i).getString("ADOKTOR");
                        entegreHastaneModel.POLIKLINIK = smDataSet.getElement(i).getString("POLIKLINIK");
                        entegreHastaneModel.TDISWEBPACSURL = smDataSet.getElement(i).getString("TDISWEBPACSURL");
                        entegreHastaneModel.PY_KEY = smDataSet.getElement(i).getString("PY_KEY");
                        entegreHastaneModels.add(entegreHastaneModel);
                    }
                    entegreHastaneListesiAdapter = new EntegreHastaneListesiAdapter(EntegreHastanelerListesi.this, R.layout.entegre_hastane_listesi_satir, entegreHastaneModels);
                    entegreHastaneListesi.setAdapter(entegreHastaneListesiAdapter);
                    System.gc();
                } else {
                    kayitYok.setVisibility(View.VISIBLE);
                    entegreHastaneListesi.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBeforeExecution(Activity activity, SMDataSet smDataSet) {
                smDataSet.setValue("HS_KEY", HS_KEY);
            }
        }).locate();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // A second press inside the window opens Login with gelen=logout and closes this screen.
        // For example, presses at 0 s and 1.5 s log out, while presses at 0 s and 2.5 s just show
        // the toast twice.
        if (doubleBackToExitPressedOnce) {
            Intent loginActivityIntent = new Intent(this, Login.class);
            loginActivityIntent.putExtra("gelen", "logout");
            startActivity(loginActivityIntent);
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "ÇIKIŞ için tekrar GERİ tuşuna basın.", Toast.LENGTH_SHORT).show();

        // The Handler is created on the main thread, so the reset runs on the UI thread 2000 ms
        // after the first press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }
}
