/*
 * Lists the examinations of one hospital visit. onCreate takes the serialized EntegreHastaneModel
 * from the "hastane" extra, shows its HASTANEAD as the title, and getEntegreHastaneList queries by
 * its PY_KEY. Each returned record yields SALONADI, TETKIKADI and HST_KEY. The rows are handed to
 * EntegreHastaneListesiDetayAdapter together with the visit's single TDISWEBPACSURL, which the
 * adapter passes on when opening PACS images. The back key logs out on a second press within two
 * seconds, as on the hospital list.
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

public class EntegreHastanelerListesiDetay extends Activity {

    private ListView entegreHastaneListesi;
    private TextView txtRIS_baslik;
    private Button geriButton;
    private String HS_KEY, ADSOYAD;
    private DatePickerDialog.OnDateSetListener dateDialogListener;
    private EntegreHastaneListesiDetayAdapter entegreHastaneListesiAdapter;
    private TextView kayitYok;

    private boolean doubleBackToExitPressedOnce = false;
    /**
     * The selected visit, set only when the "hastane" extra exists and read again inside both
     * query callbacks.
     */
    private EntegreHastaneModel entegreHastaneModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entegre_hastane_listesi);

        entegreHastaneListesi = (ListView) findViewById(R.id.entegre_hastane_list);
        txtRIS_baslik = (TextView) findViewById(R.id.txtRIS_baslik);
        geriButton = (Button) findViewById(R.id.btnRIS_geri);
        kayitYok = (TextView) findViewById(R.id.kayit_yok);

        geriButton.setText(getResources().getString(R.string.hastane_listesi));


        // Without the extra no query runs and the visit field stays null.
        if (getIntent().hasExtra("hastane")) {
            entegreHastaneModel = (EntegreHastaneModel) getIntent().getSerializableExtra("hastane");
            txtRIS_baslik.setText(entegreHastaneModel.HASTANEAD);
            getEntegreHastaneList();
        } else {
            Toast.makeText(this, getResources().getString(R.string.bir_hata_olustu), Toast.LENGTH_LONG).show();
        }

        geriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntegreHastanelerListesiDetay.this.finish();
                System.gc();
            }
        });
    }

    //Seçilen hastanedeki işlemlerin listesini gösterir. Kayıt yoksa liste gizlenir.
    private void getEntegreHastaneList() {
        // Uses the same endpoint and parameter classes as the hospital list, but the filter is
        // PY_KEY instead of HS_KEY.
        SMDataSet sorguDataSet = new SMDataSet(EntegreHastaneListesiSorgu.class, "entegreHastanelerSorguDAO.do.do");
        SMDataSet returnDataSet = new SMDataSet(EntegreHastaneListesiReturn.class, "");

        new SMSorgu(this, sorguDataSet, returnDataSet, new SorguResult() {
            @Override
            public void onResultExecution(SMDataSet smDataSet) {

                int recordCount = smDataSet.getRecordCount();
                // Zero records show the kayitYok text and hide the list instead.
                if (recordCount > 0) {
                    kayitYok.setVisibility(View.GONE);
                    entegreHastaneListesi.setVisibility(View.VISIBLE);
                    ArrayList<EntegreHastaneModel> entegreHastaneModels = new ArrayList<EntegreHastaneModel>();
                    for (int i = 0; i < smDataSet.getRecordCount(); i++) {
                        EntegreHastaneModel entegreHastaneModel = new EntegreHastaneModel();
                        entegreHastaneModel.SALONADI = smDataSet.getElement(i).getString("SALONADI");
                        entegreHastaneModel.TETKIKADI = smDataSet.getElement(i).getString("TETKIKADI");
                        // HST_KEY is read as an integer because the adapter compares it with 0 to
                        // decide whether a PACS image can be opened.
                        entegreHastaneModel.HST_KEY = smDataSet.getElement(i).getInteger("HST_KEY");
                        entegreHastaneModels.add(entegreHastaneModel);
                    }
                    // entegreHastaneModel here is the field, since the loop's local of the same
                    // name is out of scope, so every row gets the selected visit's PACS URL.
                    entegreHastaneListesiAdapter = new EntegreHastaneListesiDetayAdapter(EntegreHastanelerListesiDetay.this, R.layout.entegre_hastane_listesi_detay_satir, entegreHastaneModels, entegreHastaneModel.TDISWEBPACSURL);
                    entegreHastaneListesi.setAdapter(entegreHastaneListesiAdapter);
                    System.gc();
                } else {
                    kayitYok.setVisibility(View.VISIBLE);
                    entegreHastaneListesi.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBeforeExecution(Activity activity, SMDataSet smDataSet) {
                // The filter key is read from the field when the query executes, so the field has
                // to be set before locate is called, as onCreate does.
                smDataSet.setValue("PY_KEY", entegreHastaneModel.PY_KEY);
            }
        }).locate();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Within 2000 ms of the first press's toast, a second press opens Login with gelen=logout
        // and closes this screen.
        if (doubleBackToExitPressedOnce) {
            Intent loginActivityIntent = new Intent(this, Login.class);
            loginActivityIntent.putExtra("gelen", "logout");
            startActivity(loginActivityIntent);
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "ÇIKIŞ için tekrar GERİ tuşuna basın.", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }
}
