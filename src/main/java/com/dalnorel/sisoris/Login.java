/*
 * Runs the login screen: the user picks an institution (Kurum), enters a user name and password,
 * and a LoginMan.do request is sent through SMSorgu. On success it opens HastaAnaEkranFiltre. The
 * institution list is cached in DatabaseHandler and is filled from the host list service when the
 * cache is empty; the list dialog can also refresh it. Picking an institution passes it to
 * SMConfig.setKurum followed by loadServer, and SMConfig's "lisans" value then labels kurumBtn.
 * login() maps that label back to a list entry and splits its addresses on ';'. It may call itself
 * once to try the second address, sharing veri, ip2Girisi and hbysParse with its result handler.
 */
package com.dalnorel.sisoris;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.android.components.AyarParser;
import com.dalnorel.android.components.ButtonListener;
import com.dalnorel.android.components.Kurum;
import com.dalnorel.android.components.SMAButton;
import com.dalnorel.android.components.SMConfig;
import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.android.components.SMSorgu;
import com.dalnorel.android.components.SMUtils;
import com.dalnorel.android.components.SorguResult;
import com.dalnorel.sisoris.database.DatabaseHandler;
import com.dalnorel.sisoris.parametre.RISParHastaListeReturn;
import com.dalnorel.sisoris.parametre.RISParHastaListeSorgu;
import com.dalnorel.sisoris.parametre.RISParKBSReturn;
import com.dalnorel.sisoris.parametre.RISParLoginReturn;
import com.dalnorel.sisoris.parametre.RISParLoginSorgu;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Login extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Public static. It is replaced and loaded on every gui() call, so it holds the settings of
	 * the most recently created Login.
	 */
	public static AyarParser ayarlar;
	private EditText sifreEditText;
	private EditText kullaniciAdiEditText;
	private SMAButton loginBtn;
	private Dialog dialogKurum;
	private ListView kurumListView;
	/**
	 * The list login() searches to turn the button label into an institution. getKurumlarDatabase,
	 * kurumlarListesiDialog and restartKurumlar each replace it.
	 */
	private List<Kurum> kurumlar = new ArrayList<Kurum>();
	/**
	 * Assigned only in loadKurumlar. getAlertList binds its list to this adapter and filters
	 * through it.
	 */
	KurumSpinnerListesiAdapter adapter  = null;
	ArrayList<RISParKBSReturn> arraylist = new ArrayList<RISParKBSReturn>();
	private KurumListesiAdapter kurumListesiAdapter;
	/**
	 * A copy of kurumlar that is handed to KurumListesiAdapter. Searching clears and refills this
	 * copy, so kurumlar itself keeps every entry.
	 */
	private List<Kurum> datas;
	/**
	 * Public static. Its text is the selected institution's lisans, and login() uses only this
	 * text to find the institution.
	 */
	public static Button kurumBtn;
	public static AlertDialog alertKurumD;
	public String risBtnKontrol = "";
	EditText editRIS_ara;
	LinearLayout layout;
	ListView listview;
	AlertDialog.Builder myDialog;
	/**
	 * Set on the first back press and cleared 2000 ms later by a posted Runnable.
	 */
	private Boolean doubleBackToExitPressedOnce = false;
	/**
	 * Index into kurumlar of the institution found by login(). It is put back to 0 right after
	 * use.
	 */
	private int SecilenId = 0;
	DatabaseHandler db;
	public static SharedPreferences sp;
	/**
	 * ip2Girisi and veri are fields, not locals, because the result handler calls login() again
	 * and the new call must see the values the previous attempt left.
	 */
	Boolean ip2Girisi = false;
	int veri = 0;

	/**
	 * A single back press only arms exit and shows a hint. A second press within two seconds calls
	 * finish(). After that window the Handler clears the flag and the next press arms it again.
	 */
	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			finish();
		}
		else
		{
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Uygulamayı kapatmak için tekrar GERİ tuşuna basın.", Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	private void procUri(Uri uri) {
	    if(uri!=null) {
	        try {
	            InputStream is = getContentResolver().openInputStream(uri);
	            byte[] b = new byte[is.available()];
	            is.read();
	            is.close();
	        } catch (Throwable ex) {
	        }
	    }
	}

	/**
	 * Sets up the layout, opens the database, applies the default preference values, and builds
	 * the screen in gui(). When the activity is started with "gelen" set to "logout", it also
	 * sends logoutKontrolIslemi's request. Any exception in these steps shows a toast instead of
	 * ending the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		    Intent intent = getIntent();
		     if(intent!=null) {
		         procUri(intent.getData());
		         procUri((Uri)intent.getParcelableExtra("android.intent.extra.STREAM" ));
		     }
		    setContentView(R.layout.activity_rislogin);

		    // Must come before gui(), because gui() calls getKurumlarDatabase, which reads db.
		    db =  new DatabaseHandler(this);
		    PreferenceManager.setDefaultValues(this, R.xml.preferences, true);

			gui();

			// hasExtra is checked first, so the extra is non-null before equals is called on it.
			if (getIntent().hasExtra("gelen") && getIntent().getSerializableExtra("gelen").equals("logout"))
			{
			logoutKontrolIslemi();
			}
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.kurum_listesi_guncelleme_basarili), Toast.LENGTH_LONG).show();
		}
	}

	 /**
	  * Sends a hastaListe.do request through SMSorgu.locate with PI_KEY set in onBeforeExecution.
	  * The result handler is empty, so the reply is ignored.
	  */
	 private void logoutKontrolIslemi() {
				      	   SMDataSet dset = new SMDataSet(RISParHastaListeSorgu.class, "hastaListe.do");
				      	   SMDataSet result = new SMDataSet(RISParHastaListeReturn.class, "");
				  		   new SMSorgu(Login.this,dset,result,new SorguResult() {

				  				@Override
				  				public void onResultExecution(SMDataSet bundle) {
				  				}

				  				@Override
				  				public void onBeforeExecution(Activity activity, SMDataSet bundle) {
				  					bundle.setValue("PI_KEY", "");
				  				}
				  			}).locate();
	 }

	/**
	 * Gui
	 */
	private void gui() {
		// SMConfig.context is assigned before loadServer and before every later SMConfig call made
		// from this screen.
		SMConfig.context = getApplicationContext();
		SMConfig.loadServer();

		kurumBtn = (Button) findViewById(R.id.ris_kurum_btn);
		// SMAButton plays the shake animation on tap. login() runs only in onAnimationEnd, so the
		// request starts after the animation finishes.
		loginBtn = new SMAButton((Button) findViewById(R.id.loginBtn),
				new ButtonListener() {

					@Override
					public void onAnimationStart() {
					}

					@Override
					public void onAnimationRepeat() {
					}

					@Override
					public void onAnimationEnd() {
						login();
					}

					@Override
					public void onAnimationBefore() {
					}
				}, R.anim.shake);

		kullaniciAdiEditText = (EditText) findViewById(R.id.kullaniciAdiEdit);
		sifreEditText = (EditText) findViewById(R.id.sifreEditText);
		ayarlar = new AyarParser(getApplicationContext());

		// Fills the user name field from the "uskod" key of the private "SIFRE" preferences. An
		// absent key yields the empty default.
		SharedPreferences settings = getSharedPreferences("SIFRE", MODE_PRIVATE);
		String kadi= settings.getString("uskod", "");
		if (settings != null) {
			kullaniciAdiEditText.setText(kadi);
		}

		ayarlar.load();

		//Login Sayfası Kurumlar Listesi Çekme
		getKurumlarDatabase();

		// Tapping the institution button opens the searchable dialog built by
		// kurumlarListesiDialog.
		kurumBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kurumlarListesiDialog();
			}
		});
	}

	/**
	 * Fetches the host list for the "default" parameter and wraps it in the adapter used by
	 * getAlertList. It labels kurumBtn with the lisans of every entry whose hbysurl equals the
	 * current "hizmet_sunucusu", so when several entries match, the last one names the button.
	 * Exceptions are swallowed.
	 */
	private void loadKurumlar(){
	try {
		SMUtils.GetHostList getHostList = new SMUtils.GetHostList();
		kurumlar =  getHostList.getHostList(SMConfig.getParameterValue("default"));
        adapter = new KurumSpinnerListesiAdapter(this, kurumlar);

        for (int i = 0; i<kurumlar.size(); i++) {
			if (kurumlar.get(i).getHbysurl().equals(SMConfig.getParameterValue("hizmet_sunucusu")))
			{
				kurumBtn.setText(kurumlar.get(i).getLisans());
			}
		}
        SMConfig.loadServer();
	}
	 catch (Exception e) {
	}
}

	/**
	 * Uses the cached institutions. Only when the cache is empty does it fetch the host list and
	 * store it, with a failure toast if the fetch also returns nothing. The button is then
	 * labelled from SMConfig's "lisans" when that value is non-empty. Any exception shows the same
	 * failure toast.
	 */
	private void getKurumlarDatabase(){
			try {
					kurumlar = db.getAllKurum();

					if(kurumlar.size()==0)
					{
						SMUtils.GetHostList getHostList = new SMUtils.GetHostList();
						kurumlar =  getHostList.getHostList(SMConfig.getParameterValue("default"));
			            db.addAllKurum(kurumlar);
			            if (kurumlar.size()==0)
			            	Toast.makeText(this, getResources().getString(R.string.kurum_listesi_guncelleme_basarisiz), Toast.LENGTH_LONG).show();
					}

					db.close();

							 if (  !SMConfig.getParameterValue("lisans").equals("")) {
								 kurumBtn.setText(   SMConfig.getParameterValue("lisans"));
							}
							SMConfig.loadServer ();
			} catch (Exception e) {
				Toast.makeText(this, getResources().getString(R.string.kurum_listesi_guncelleme_basarisiz), Toast.LENGTH_LONG).show();
			}
		}

/**
		 * Kurum Listesi Dialog
		 */
		public void kurumlarListesiDialog() {

			// Reloads the institutions from the database each time it runs and shows them in a
			// Dialog with a search box. Rows are bound through KurumListesiAdapter, whose row
			// click selects the institution and closes the dialog. Exceptions are swallowed, so a
			// failure simply shows no dialog.
			try
			{
				kurumlar = db.getAllKurum();

			datas = new ArrayList<Kurum>();
			for (Kurum kurum : kurumlar) {
				datas.add(kurum);
			}
			dialogKurum = new Dialog(
					this);
			dialogKurum.setTitle(getResources().getString(R.string.kurum_listesi));
			dialogKurum.setContentView(R.layout.kurum_listesi_dialog);
			final EditText editsearch = (EditText)dialogKurum.findViewById(R.id.search_edt);
			kurumListView = (ListView) dialogKurum.findViewById(R.id.servis_list_view);
			kurumListesiAdapter = new KurumListesiAdapter(this,
					R.layout.kurumlistesiguncellesatir, datas);

			kurumListView.setAdapter(kurumListesiAdapter);

			dialogKurum.show();

			// Each change filters from the adapter's full snapshot using the whole current text.
			// Deleting characters therefore brings matches back.
			editsearch.addTextChangedListener(new TextWatcher() {

	            @Override
	            public void afterTextChanged(Editable s) {
	                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
	                kurumListesiAdapter.filter(text);
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count,
	                    int after) {
	            }

	            @Override
	            public void onTextChanged(CharSequence s, int start, int before,
	                    int count) {
	            }
	        });

		// The update button replaces the cached list from the host list service and reopens this
		// dialog.
		View button = dialogKurum.findViewById(R.id.guncelleButton);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				restartKurumlar();
			}
		});

			} catch (Exception e) {
			}
		}

		/**
		 * Kurumlar Listesi
		 */
		private void restartKurumlar() {
			// Closes the dialog and fetches a fresh host list. Only a non-empty result replaces
			// the cache, by deleting everything and then adding the new entries. An empty result
			// keeps the old cache and shows the failure toast. Either way the dialog is rebuilt
			// from the database.
			try {
				dialogKurum.dismiss();
				List<Kurum> kurumlar2 = new ArrayList<Kurum>();
			   SMUtils.GetHostList getHostList = new SMUtils.GetHostList();
				kurumlar2 = getHostList.getHostList(SMConfig.getParameterValue("default"));

				if (kurumlar2.size()>0) {
					    db.deleteAllKurum();
			            db.addAllKurum(kurumlar2);
					 kurumlar = db.getAllKurum();

					 db.close();
					Toast.makeText(this, getResources().getString(R.string.kurum_listesi_guncelleme_basarili), Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(this, getResources().getString(R.string.kurum_listesi_guncelleme_basarisiz), Toast.LENGTH_LONG).show();
				}

				kurumlarListesiDialog();
			} catch (Exception e) {
				Toast.makeText(this, getResources().getString(R.string.kurum_listesi_guncelleme_basarisiz), Toast.LENGTH_LONG).show();
			}
		}

	/**
	 * Reloads the server settings and relabels kurumBtn from "lisans". The row click and
	 * onItemClick call this directly so that a new selection shows on the button at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SMConfig.context = getApplicationContext();
		SMConfig.loadServer();
		 if (!  SMConfig.getParameterValue("lisans").equals("")) {
			 kurumBtn.setText(   SMConfig.getParameterValue("lisans"));
		}
	}

	/**
	 * Reacts only when the clicked view is kurumBtn, opening the list from getAlertList.
	 */
	@Override
	public void onClick(View arg0) {
		if (arg0.equals(kurumBtn)) {
getAlertList();
		}
	}

	/**
	 * Kept as fields because the result handler reads hbysParse after login() has returned. A
	 * retry overwrites both arrays.
	 */
	String hbysParse[];
	String pacsParse[];

		/**
		 * Resolves the institution from the button label, copies it into a fresh Kurum and passes
		 * it to SMConfig. When the institution lists more than one ';'-separated address, one
		 * address is chosen as described below and SMConfig is given a Kurum holding only that
		 * address. The user name and password are then sent via doLogin, and the reply is handled
		 * asynchronously.
		 */
		private void login() {
			try {
	    // The selected institution is found by matching the button text to lisans, and the last
	    // match wins. With no match SecilenId stays 0, so the first entry is used. With an empty
	    // list, get(0) throws and the catch below ends the login with a message and no request.
	    String kurumkontrol = kurumBtn.getText().toString();
	    int length = kurumlar.size();
	    for (int i = 0; i < length; i++) {
		if (kurumkontrol.equals(kurumlar.get(i).lisans)) {
	    		SecilenId = i;
		}
}
	    // Example: an hbysurl of "a;b" is copied unchanged here. The split below gives ["a","b"],
	    // and the first attempt uses "a".
	    Kurum kurum2 = new Kurum();
		kurum2.setHbysurl(kurumlar.get(SecilenId).hbysurl);
		kurum2.setPacsurl(kurumlar.get(SecilenId).pacsurl);
		kurum2.setLisans(kurumlar.get(SecilenId).lisans);
		kurum2.setLisno(kurumlar.get(SecilenId).lisno);
		kurum2.setSehir(kurumlar.get(SecilenId).sehir);
		SecilenId=0;
		// The full entry, possibly with joined addresses, is applied first. It is replaced below
		// only when there is more than one HBYS address.
		SMConfig.setKurum(kurum2);
		SMConfig.loadServer();

		String hbysUrl =  kurum2.getHbysurl();
	    String pacsurl = kurum2.getPacsurl();

		  hbysParse = hbysUrl.split(";");
		  // Counts login attempts. It is cleared after a failed login; with two addresses that
		  // is after the second one has been tried once.
		  veri =veri+1;

		  // Kurumun birden fazla adresi varsa ilk denemede birinci, ikinci denemede ikinci adres kullanılır
		  if(hbysParse.length>1)
		  {
			 pacsParse = pacsurl.split(";");

			 // ip2Girisi picks the second address. It is set only by the code 0 branch of the
			 // result handler, and reset after a -1 reply on that attempt.
			 if(ip2Girisi)
			 {
			    Kurum item = new Kurum();

				if(hbysParse.length > 1)
				item.setHbysurl(hbysParse[1].trim());
				// On the second attempt, if there is only one PACS entry, the PACS address is set
				// to an empty string rather than reusing the first one.
				if(pacsParse.length>1)
				item.setPacsurl(pacsParse[1].trim());
				else if(pacsParse.length==1)
					item.setPacsurl("");

				item.setLisans(kurum2.lisans);
				item.setLisno(kurum2.lisno);
				item.setSehir(kurum2.sehir);

				SMConfig.setKurum(item);

				SMConfig.getParameterValue("hizmet_sunucusu");
				SMConfig.getParameterValue("pacs_sunucusu");
			 }
			 else
			 {
			    Kurum item = new Kurum();

				if(hbysParse.length > 0)
				item.setHbysurl(hbysParse[0].trim());
				if(pacsParse.length>0)
				item.setPacsurl(pacsParse[0].trim());

				item.setLisans(kurum2.lisans);
				item.setLisno(kurum2.lisno);
				item.setSehir(kurum2.sehir);

				SMConfig.setKurum(item);

				SMConfig.getParameterValue("hizmet_sunucusu");
				SMConfig.getParameterValue("pacs_sunucusu");
			 }

					// Reloads the server settings so the chosen single address is in effect before
					// the request is built.
					SMConfig.loadServer();
		  }

				SMDataSet dset = new SMDataSet(RISParLoginSorgu.class,"LoginMan.do");

				final SMDataSet loginResultDataSet = new SMDataSet(RISParLoginReturn.class,"");

				String kullaniciAdi=kullaniciAdiEditText.getText().toString();
				dset.setValue("pwd", sifreEditText.getText().toString());
				dset.setValue("uskod", kullaniciAdi);
				dset.setResultDset(loginResultDataSet);

				// onResultExecution runs after the reply arrives, so its reads of veri, ip2Girisi
				// and hbysParse see the values this call left.
				SMSorgu sorgu = new SMSorgu(this, dset, loginResultDataSet, new SorguResult() {

					@Override
					public void onResultExecution(SMDataSet bundle) {
						if(bundle.getRecordCount()>0){

							// Reply codes: 1 opens the main screen, 0 retries once on the
							// second address and otherwise fails, -1 shows the server message,
							// and any other value shows "Hatalı Giriş".
							int code = bundle.getElement(0).getInteger("code");
							switch (code) {
							case 0:
								// Example with two addresses: the first reply of 0 has veri=1 and
								// the length is not 1, so it goes to the retry. login() raises
								// veri to 2, and a second 0 then meets veri>1, so veri is reset
								// and "Hatalı Giriş" is shown. With one address, veri=1 and length
								// 1 fail at once.
								if (veri>0 && (hbysParse.length==1 || veri>1)) {
									 veri = 0;
									Toast.makeText(getApplicationContext(),"Hatalı Giriş", Toast.LENGTH_SHORT).show();
								}
								// İlk adres başarısızsa ikinci adresle tekrar denenir
								else if (veri<2 &&  hbysParse.length>1)
								{
									// The retry re-enters login(), which now takes the second
									// address.
									ip2Girisi = true;
										login();
								}
								break;

							case -1:
								// A message containing "zaten" gives a success toast but does not
								// open the main screen.
								if(bundle.getElement(Integer.valueOf(0)).getString("msg").toString().indexOf("zaten")!=-1)
								{
							Toast.makeText(getApplicationContext(),"Giriş Yapıldı!", Toast.LENGTH_LONG).show();
								}
								else
								{
							// With several addresses, the server message is shown only while
							// ip2Girisi is set. A -1 reply on the first address shows nothing.
							if (hbysParse.length==1) {
								Toast.makeText(getApplicationContext(),bundle.getElement(Integer.valueOf(0)).getString("msg")+" - "+loginResultDataSet.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							else if(hbysUrl.length()>1 && ip2Girisi  ){
								Toast.makeText(getApplicationContext(),bundle.getElement(Integer.valueOf(0)).getString("msg")+" - "+loginResultDataSet.getString("msg"), Toast.LENGTH_SHORT).show();

								ip2Girisi = false;
							}
								}
							break;

							case 1:
	    						// Opens the main screen marked as coming from login and then
	    						// finishes this activity, so back does not return to the login
	    						// form.
	    						Intent intent = new Intent(Login.this,HastaAnaEkranFiltre.class);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.putExtra("gelis", "login");
								startActivityForResult(intent,1000);
								overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
								finish();
								break;

							default:

							Toast.makeText(getApplicationContext(), "Hatalı Giriş", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onBeforeExecution(Activity activity, SMDataSet bundle) { }
				});
				// The message is shown while the request runs. callMethod returns before the
				// reply, so no code after it may depend on the result.
				sorgu.setMessage("Giris Yapiliyor");
				sorgu.callMethod("doLogin");
			}catch (Exception e) {
				// This also catches the failure when kurumlar is empty, so no request is sent.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.bir_hata_olustu), Toast.LENGTH_SHORT).show();
			}
		}

private void login1() {
   sp = getSharedPreferences("SIFRE", MODE_PRIVATE);
   final SharedPreferences.Editor edit = sp.edit();
   edit.putString("uskod", kullaniciAdiEditText.getText().toString());
   edit.apply();
			SMDataSet dset = new SMDataSet(RISParLoginSorgu.class,"LoginMan.do");

			SMDataSet loginResultDataSet = new SMDataSet(RISParLoginReturn.class,"");
			dset.setValue("uskod",kullaniciAdiEditText.getText().toString());
			dset.setValue("pwd", sifreEditText.getText().toString());

			SMSorgu sorgu = new SMSorgu(this, dset, loginResultDataSet, new SorguResult() {

				@Override
				public void onResultExecution(SMDataSet bundle) {
					if(bundle.getRecordCount()>0){
						if (bundle.getElement(0).getString("code").equals("1")) {
							Intent intent = new Intent(Login.this,HastaAnaEkranFiltre.class);
							intent.putExtra("gelis", "login");
							startActivityForResult(intent,1000);
							overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							finish();
						}else if (bundle.getElement(0).getString("code").equals("0")){

							Toast.makeText(getApplicationContext(), "Bağlantı Sağlanamadı..", Toast.LENGTH_LONG).show();

						}else if (bundle.getElement(0).getString("code").equals("-1")) {

							Toast.makeText(getApplicationContext(), bundle.getElement(Integer.valueOf(0)).getString("msg"), Toast.LENGTH_LONG).show();
						}
					}
				}

				@Override
				public void onBeforeExecution(Activity activity, SMDataSet bundle) { }
			});
			sorgu.callMethod("doLogin");
	}

	/**
	 * Builds an AlertDialog with a search field above a list bound to adapter, keeps the shown
	 * dialog in the static alertKurumD, and filters the list as the user types. Item click and
	 * selection listeners do nothing. Exceptions are swallowed.
	 */
	public void getAlertList() {
		try {
		 myDialog = new AlertDialog.Builder(this);
		 editRIS_ara = new EditText(this);
		 listview = new ListView(this);

		 editRIS_ara.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aramaicon,0,0, 0);
		 editRIS_ara.setHint("Ara");
		 editRIS_ara.setHintTextColor(getResources().getColor(R.color.RisTextColor));

		 layout = new LinearLayout(this);
		 layout.setOrientation(LinearLayout.VERTICAL);

       layout.addView(editRIS_ara);
       layout.addView(listview);

       myDialog.setView(layout);

       listview.setAdapter(adapter);
       listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

       @Override
       public void onItemClick(
       AdapterView<?> parent, View view, int koord, long idrow) {
       }
       });

       listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
       });

// The search field opens without touch focus, so the keyboard does not appear on its own. A touch
// enables focus, and the focus listener below then shows the keyboard. onTouch returns false, so
// normal touch handling continues.
setEditTextFocus(false);
editRIS_ara.setOnTouchListener(new View.OnTouchListener() {

  @Override
  public boolean onTouch(View v, MotionEvent event) {
      setEditTextFocus(true);
      return false;
  }
});

listview.setOnTouchListener(new View.OnTouchListener() {

  @Override
  public boolean onTouch(View v, MotionEvent event) {
      return false;
  }
});

// Shows the keyboard when the search field gains focus and hides it when the field loses focus.
editRIS_ara.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	  @Override
      public void onFocusChange(View v, boolean hasFocus) {

          if (v == editRIS_ara) {

              if (hasFocus) {
            	  ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                  .showSoftInput(editRIS_ara, InputMethodManager.SHOW_FORCED);

              } else {

                  ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                   .hideSoftInputFromWindow(editRIS_ara.getWindowToken(), 0);
              }
          }
      }
});

editRIS_ara.addTextChangedListener(new TextWatcher() {

          @Override
          public void afterTextChanged(Editable s) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
                  int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before,
                  int count) {
              String text = editRIS_ara.getText().toString().toLowerCase(Locale.getDefault());

              if (text.length() == 0) {
              	text="";
			}

            	 // Filters with the whole current text after each change.
            	 adapter.filter(text);
          }
      });

       myDialog.setTitle("Kurumlar Listesi");

       myDialog.setNegativeButton("Kapat",
         new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          	// Switches off touch focus for the search field before the dialog is dismissed.
          	setEditTextFocus(false);
              dialog.dismiss();
                    }
   });

       alertKurumD= myDialog.show();

		} catch (Exception e) {
		}
	}

	  /**
	   * Holds two lists: servisModels, the list passed in, which it shows and filter rewrites in
	   * place, and arraylist, a snapshot of that list taken in the constructor. Every filter
	   * rebuilds the shown list from the snapshot, so entries hidden by one search return in the
	   * next.
	   */
	  public class KurumListesiAdapter extends ArrayAdapter<Kurum> {
			private List<Kurum> servisModels;
		   private ArrayList<Kurum> arraylist;

		   private Context context;

			public KurumListesiAdapter(Context context, int textViewResourceId,
					List<Kurum> servisModels) {
				super(context, textViewResourceId, servisModels);
				this.servisModels = servisModels;
				this.arraylist = new ArrayList<Kurum>();
			    this.arraylist.addAll(servisModels);
			    this.context = context;
			}

			@Override
			 public int getCount() {
			        return this.servisModels.size();
			    }

			@Override
			    public Kurum getItem(int i)
			    {
			        return this.servisModels.get(i);
			    }

			@Override
			    public long getItemId(int i)
			    {
			        return i;
			    }

			/**
			 * Reuses convertView when given and shows the item's lisans. It sets a new click
			 * listener on every bind, so a recycled row always acts on its current item. A click
			 * applies the institution to SMConfig, reloads the server, relabels the button through
			 * onResume and kurumBtn, requests a hidden soft keyboard and closes the dialog.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;

				if (v == null) {
					LayoutInflater vi;
					vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.kurumlistesiguncellesatir, null);
				}
		final	Kurum dto = servisModels.get(position);
					TextView servisAdiTextView = (TextView) v
							.findViewById(R.id.kurumAdiTextView);
						servisAdiTextView.setText(dto.getLisans());

				 v.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v)
				        {
				        	 SMConfig.context = getApplicationContext();

			    			SMConfig.setKurum(dto);
			    			SMConfig.loadServer();
			    			onResume();
			    		     kurumBtn.setText(dto.getLisans());
			    		     getWindow().setSoftInputMode(
			    		             WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			    		 dialogKurum.dismiss();
				        }
				    });

				return v;
			}

			 /**
			  * Matching is a case-insensitive substring test on lisans, lowercased in the default
			  * locale. Example: "abc" keeps "XABCy". Empty text restores every entry, and
			  * notifyDataSetChanged redraws the list.
			  */
			 public void filter(String charText) {
			        charText = charText.toLowerCase(Locale.getDefault());
			        servisModels.clear();
			        if (charText.length() == 0) {
			        	servisModels.addAll(arraylist);
			        }
			        else
			        {
			        	for ( Kurum wp : arraylist)
			            {
			                if (wp.getLisans().toLowerCase(Locale.getDefault()).contains(charText))
			                {
			                	servisModels.add(wp);
			                }
			            }
			        }
			        notifyDataSetChanged();
			    }
		}

	  /**
	   * true makes the field focusable in touch mode and requests focus. false only turns off
	   * focusable-in-touch-mode and does not clear focus that is already held.
	   */
	  void setEditTextFocus(boolean isFocused) {
        if (isFocused) {
        	editRIS_ara.setFocusableInTouchMode(isFocused);
        	editRIS_ara.requestFocus();
        } else {
        	editRIS_ara.setFocusableInTouchMode(isFocused);
        }
    }

	  @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Applies whatever item the clicked adapter returns to SMConfig, reloads the server and
		// relabels the button. The item must be a Kurum, or the cast throws.
		Kurum item = (Kurum) parent.getAdapter().getItem(position);

		SMConfig.context = getApplicationContext();
		SMConfig.setKurum(item);
		SMConfig.loadServer();
		onResume();
	}
}
