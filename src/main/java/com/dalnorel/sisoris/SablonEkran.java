/*
 * Lists report templates fetched from the server and offers a search dialog over the same data.
 * onCreate reads the two required Intent keys, then getRISSablonList sends them in a query and,
 * from the returned rows, builds a SablonListe over arraylist and binds it to the main list.
 * onClick opens a dialog that reuses that adapter with a search box wired through ara, and stores
 * the dialog so onItemClick can close it.
 */
package com.dalnorel.sisoris;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.android.components.SMSorgu;
import com.dalnorel.android.components.SorguResult;
import com.dalnorel.sisoris.parametre.RISParSablonReturn;
import com.dalnorel.sisoris.parametre.RISParSablonSorgu;

import java.util.ArrayList;
import java.util.Locale;

public class SablonEkran  extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

    SablonListe adapter = null;
    /**
     * The adapter keeps this same object as its displayed list, and SablonListe.filter clears and
     * refills it, so after a search it holds only the matches.
     */
    ArrayList<RISParSablonReturn> arraylist = new ArrayList<RISParSablonReturn>();
    public ListView listSablonKartara;
    Button btnRIS_kapat;
    EditText editRIS_ara;
    Intent intent;
    public String hzKey;
    public String sabTur;
    /**
     * Set by onClick and dismissed in onItemClick, which therefore expects the dialog to have been
     * opened first.
     */
    private AlertDialog myalertDialog=null;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rissablon_ekran);

        init();

        intent = getIntent();

        // Both extras must be present: getStringExtra returns null for a missing key, and calling
        // toString on that throws before any query is sent.
        hzKey = intent.getStringExtra("hzkey").toString();
        sabTur = intent.getStringExtra("sablontur").toString();

        getRISSablonList();

      }

    public void init(){
        listSablonKartara = (ListView)findViewById(R.id.rissablon_liste);
        btnRIS_kapat = (Button) findViewById(R.id.btnRIS_sablon_kapat);
        editRIS_ara = (EditText) findViewById(R.id.editRIS_sablon);

        btnRIS_kapat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void getRISSablonList() {

                // khasta carries the request parameters to "kartara.do"; tsort is built from the
                // return type with an empty endpoint.
                SMDataSet khasta = new SMDataSet(RISParSablonSorgu.class, "kartara.do");
                SMDataSet tsort = new SMDataSet(RISParSablonReturn.class,"");
                new SMSorgu(SablonEkran.this, khasta, tsort, new SorguResult() {
                    @Override
                    public void onResultExecution(SMDataSet resultDataSet) {
                        // Copies four columns of each record into a new RISParSablonReturn; the
                        // adapter is created only after every row is added, because its
                        // constructor snapshots the list as the full set used by filtering.
                        for (int i = 0; i < resultDataSet.getRecordCount(); i++) {
                            RISParSablonReturn rispsr = new RISParSablonReturn();
                            rispsr.TUR = resultDataSet.getElement(i).getString("TUR");
                            rispsr.AD = resultDataSet.getElement(i).getString("AD");
                            rispsr.RP_KEY = resultDataSet.getElement(i).getString("RP_KEY");
                            rispsr.KAYITEDEN = resultDataSet.getElement(i).getString("KAYITEDEN");
                            arraylist.add(rispsr);

                        }
                        adapter = new SablonListe(SablonEkran.this, arraylist);
                        listSablonKartara.setAdapter(adapter);
                    }

                    @Override
                    public void onBeforeExecution(Activity a,SMDataSet sorguDataSet) {

                        // The request holds the query type, the template kind from the Intent,
                        // hzKey and two fixed codes, all set here before the query runs.
                        sorguDataSet.setValue("TYPE", "162");
                        sorguDataSet.setValue("PARAM1",sabTur);
                        sorguDataSet.setValue("PARAM2","60061");
                        sorguDataSet.setValue("PARAM3",hzKey);
                        sorguDataSet.setValue("PARAM4","60061");
                    }
                }).locate();
            }


        /**
         * Registers a watcher on the given search box; onClick calls it with the dialog's box.
         * Filtering always starts from the adapter's full copy.
         */
        public void ara(final EditText arama) {
            arama.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Typing filters through the adapter, which must already exist from the query
                    // result; because both lists share it, the main list is filtered too.
                    String text = arama.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                }
            });
        }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Any item click closes the search dialog; the chosen position is not used here.
        myalertDialog.dismiss();
    }

    @Override
    public void onClick(View arg0) {

                // The dialog shows a vertical layout with the search box above a list that uses
                // the main screen's adapter.
                AlertDialog.Builder builder = new AlertDialog.Builder(SablonEkran.this);

            final EditText editText = new EditText(SablonEkran.this);

            final ListView listview = new ListView(SablonEkran.this);
             LinearLayout linearLayout = new LinearLayout(SablonEkran.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(editText);
            linearLayout.addView(listview);

                builder.setView(linearLayout);


                listview.setAdapter(adapter);
                listview.setOnItemClickListener(this);

                ara(editText);

                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                myalertDialog= builder.show();

            }

}
