/*
 * Shows one patient's radiology report for editing and lets the user save it, approve it, pick a
 * template and open PACS images. onCreate copies the HastaModel extra into static fields and
 * starts three server requests: patient details, the stored report and the approver list. Each
 * request fills its fields in onBeforeExecution and handles the reply in onResultExecution. The
 * patient-details reply calls guiRIS, which wires the buttons. Fields set from the report reply
 * are sent back by getKaydet. The PACS buttons run AsyncTasks that count images before a viewer
 * activity starts.
 */
package com.dalnorel.sisoris;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.android.components.Base64Coder;
import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.android.components.SMSorgu;
import com.dalnorel.android.components.SorguResult;
import com.dalnorel.sisoris.model.HastaModel;
import com.dalnorel.sisoris.pacs.Cevirici;
import com.dalnorel.sisoris.parametre.RISParHastaBilgiReturn;
import com.dalnorel.sisoris.parametre.RISParHastaBilgiSorgu;
import com.dalnorel.sisoris.parametre.RISParKaydetSorgu;
import com.dalnorel.sisoris.parametre.RISParOnaylayanReturn;
import com.dalnorel.sisoris.parametre.RISParOnaylayanSorgu;
import com.dalnorel.sisoris.parametre.RISParSablonReturn;
import com.dalnorel.sisoris.parametre.RISParSablonSorgu;
import com.dalnorel.sisoris.parametre.RISParSonucAckReturn;
import com.dalnorel.sisoris.parametre.RISParSonucAckSorgu;
import com.dalnorel.sisoris.parametre.RISParonayUTReturn;
import com.dalnorel.sisoris.parametre.RISParonayUTSorgu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;

public class HastaRaporEkran extends Activity {

	TextView txtRIS_baslik, txtRISPadi, txtRISPtc, txtRISPyas, txtRISPcinsi,
			txtRISPdoktor, txtRISPtarih, txtRISPtani;
	/**
	 * These patient and request values are copied from the HastaModel extra in onCreate and read
	 * by the request callbacks. As static fields they are shared by every instance of this screen,
	 * not held per instance.
	 */
	static String pikeySTR, fskeySTR, adsoyadSTR, tarihSTR, kimlikSTR,
			hskeySTR, onayDrAdSTR, onayDrKeySTR, hzadSTR, doktoradSTR,
			doktorkeySTR, uzmanSTR, teknikSTR, sonucAckSTR, sonucSTR,
			sablonSTR, hzkeySTR, kulldolaySTR;
	public static String dolaykeySTR;
	String teknikUTSTR;
	Button geriButton, bilgiButton, kaydetButton, pacsButton, sablonButton,
			teknikButton, uzmanButton, btnRIS_onaylayan, btnRISPKapat;
	ListView listview;
	LinearLayout layout;
	PopupWindow popupWindow, popupWindowOnay, viewerPopupWindow;
	Spinner spinRISOnaylayan;
	String adsoyadInSTR, tcInSTR, yasInSTR, cinsInSTR, dokInSTR, girtarInSTR,
			tanInSTR, secilensSP, descSTR, codeSTR, sonucaciklamaSTR,
			dolaykeySTRUT;
	/**
	 * Each flag is true while its popup has not been built. The info and PACS buttons build their
	 * window once and set the flag false. Only the window's own close button sets it back to true.
	 * Other handlers dismiss the window when the flag is false but leave it built, so it can be
	 * shown again.
	 */
	Boolean popupViewerKontrol = true, popupKontrol = true;
	/**
	 * These hold the approval state shown on the technician and specialist buttons: false goes
	 * with the iptal drawable and true with the onay drawable. guiRIS sets them from the model,
	 * and getOnay flips them after each accepted approval call.
	 */
	public Boolean teknikKontrol, uzmanKontrol;
	/**
	 * btnUT holds "T" or "U" so that getOnay's result knows which button to flip.
	 */
	public String btnUT, risBtnKontrol = "", editKontrol = "";
	AlertDialog.Builder myDialog;
	public static String sonucACKGonder;
	String TAG = "RISHastaRaporEkran.java";
	public static AlertDialog myalertDialog;
	AlertDialog alertRIS;
	String[] popUpContents, diziRISDrad, diziRISDrkey;
	public static String secimlerSablon;
	public static EditText raporEdt;
	EditText editRIS_ara;
	List<String> onayRISList;
	ArrayList<RISParSonucAckReturn> listRISsonuc;
	ArrayList<RISParOnaylayanReturn> listRISonaylayan;
	/**
	 * secilenDrKey is the index of the approver whose key equals dolaykeySTR, counted within the
	 * split list of the record that matched, not the whole list. kayitDr is the count parsed for
	 * the current approver row.
	 */
	int secilenDrKey, kayitDr;
	Button btnRISviewerPopupWindow, btnRISdicomViewer, btnRISjpegViewer;
	/**
	 * This starts at 0, so the first PACS tap runs a query. After a query it holds the image
	 * count, or -1 when the server could not be reached. From then on the viewer buttons show the
	 * failure toast without querying again.
	 */
	public int pacsSayisi = 0;
	/**
	 * These are filled from the first record of getRapor's result and sent back unchanged with the
	 * report by getKaydet.
	 */
	public static String ayaktanRIS, orneknoRIS, protokolRIS, risprotokolRIS,
			tekontarihRIS, uzmanontarihRIS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rishasta_rapor_ekran);
		Intent i = getIntent();
		// The "hasta" extra must hold a HastaModel. With no extra the model is null and the next
		// lines throw.
		HastaModel model = (HastaModel) i
				.getSerializableExtra("hasta");
		txtRIS_baslik = (TextView) findViewById(R.id.txtRIS_baslik);
		txtRIS_baslik.setText(model.HZ_AD);
		adsoyadSTR = model.ADSOYAD;
		tarihSTR = model.TARIH;
		kimlikSTR = model.KIMLIKNO;
		pikeySTR = model.PI_KEY;
		hskeySTR = model.HS_KEY;
		hzadSTR = model.HZ_AD;
		fskeySTR = model.FS_KEY;
		doktoradSTR = model.DOKTORAD;
		doktorkeySTR = model.DOKTORKEY;
		uzmanSTR = model.UZMAN;
		teknikSTR = model.TEKNIK;
		dolaykeySTR = model.DOLAYKEY;
		sablonSTR = model.SABLONTUR;
		hzkeySTR = model.HZ_KEY;
		kulldolaySTR = model.KULLANICIDOKKEY;

		// A fixed Base64 text that getRapor sends as the SONUCACK request field. The report
		// actually shown comes from the reply.
		sonucSTR = "PHAgc3R5bGU9InRleHQtYWxpZ246Y2VudGVyOyI+Cgk8c3BhbiBzdHlsZT0iY29sb3I6I2ZmMDAwMDtmb250LXNpemU6MTJweDsiPmF0ZyBycyA8L3NwYW4+PC9wPgo8cCBzdHlsZT0idGV4dC1hbGlnbjpjZW50ZXI7Ij4KCTxzcGFuIHN0eWxlPSJjb2xvcjojZmYwMDAwO2ZvbnQtc2l6ZToxMnB4OyI+ZGZzIGdmYnYmb3VtbDsgPC9zcGFuPjwvcD4KPHAgc3R5bGU9InRleHQtYWxpZ246Y2VudGVyOyI+Cgk8c3BhbiBzdHlsZT0iY29sb3I6I2ZmMDAwMDtmb250LXNpemU6MTJweDsiPmFzZmQgPC9zcGFuPjwvcD4KPHAgc3R5bGU9InRleHQtYWxpZ246Y2VudGVyOyI+Cgk8c3BhbiBzdHlsZT0iY29sb3I6IzAwMDAwMDtmb250LXNpemU6MTJweDsiPiZuYnNwOyA8L3NwYW4+PC9wPgo8cCBzdHlsZT0idGV4dC1hbGlnbjpjZW50ZXI7Ij4KCTxzcGFuIHN0eWxlPSJjb2xvcjojZmYwMDAwO2ZvbnQtc2l6ZToxMnB4OyI+ZGFnZnYgPC9zcGFuPjwvcD4KPHAgc3R5bGU9InRleHQtYWxpZ246Y2VudGVyOyI+Cgk8c3BhbiBzdHlsZT0iY29sb3I6I2ZmMDAwMDtmb250LXNpemU6MTJweDsiPnhhZmQgPC9zcGFuPjwvcD4KPHAgc3R5bGU9InRleHQtYWxpZ246Y2VudGVyOyI+Cgk8c3BhbiBzdHlsZT0iY29sb3I6I2ZmMDAwMDtmb250LXNpemU6MTJweDsiPnYgeGJnIHYgPC9zcGFuPjwvcD4KPHAgc3R5bGU9InRleHQtYWxpZ246Y2VudGVyOyI+Cgk8c3BhbiBzdHlsZT0iY29sb3I6I2ZmMDAwMDtmb250LXNpemU6MTJweDsiPnhiZiB2IGFmZGYgPC9zcGFuPjwvcD4K";
		secilenDrKey = 0;
		// Three requests start here. getRapor's and getOnaylayan's result handlers write to
		// raporEdt and btnRIS_onaylayan, which are looked up only in guiRIS, and guiRIS is called
		// from getInfo's result handler.
		getInfo();
		getRapor();
		getOnaylayan();
	}

	@Override
	protected void onDestroy() {
		// The static editor and dialog fields would otherwise keep this closed screen in memory.
		raporEdt = null;
		myalertDialog = null;
		super.onDestroy();
	}

	public void guiRIS() {
		// One AlertDialog is reused for every error reply of getOnay; its title, message and
		// button are set again each time.
		alertRIS = new AlertDialog.Builder(this).create();
		bilgiButton = (Button) findViewById(R.id.btnRIS_bilgi);
		geriButton = (Button) findViewById(R.id.btnRIS_geri);
		kaydetButton = (Button) findViewById(R.id.btnRISRapor_kaydet);
		pacsButton = (Button) findViewById(R.id.btnRISRapor_pacs);
		sablonButton = (Button) findViewById(R.id.btnRISRapor_sablon);
		teknikButton = (Button) findViewById(R.id.btnRISRapor_teknik);
		uzmanButton = (Button) findViewById(R.id.btnRISRapor_uzman);
		raporEdt = (EditText) findViewById(R.id.editRISRapor_rapor);
		// The editor starts empty; getRapor's result then fills it with the stored report or sets
		// a hint.
		raporEdt.setText("");

		teknikKontrol = true;
		uzmanKontrol = true;
		// ---onaylayan butona onaylayan eklendi---
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnRISRapor_onaylayan:
					// popupWindowOnay is built only in getOnaylayan's result. Until then this
					// field is null and the tap does nothing.
					if (popupWindowOnay != null)
						popupWindowOnay.showAsDropDown(v, -5, 0);
					break;
				}
			}
		};
		btnRIS_onaylayan = (Button) findViewById(R.id.btnRISRapor_onaylayan);
		btnRIS_onaylayan.setOnClickListener(listener);
		// Any popup still shown is dismissed before finishing, so no popup window stays attached
		// after the activity closes.
		geriButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (popupKontrol == false)
					popupWindow.dismiss();

				if (popupViewerKontrol == false)
					viewerPopupWindow.dismiss();

				finish();
				System.gc();
			}
		});

		bilgiButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The info popup is inflated once and filled from the values stored by getInfo's
				// result. Later taps reuse it until its close button resets popupKontrol.
				if (popupKontrol) {
					LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					View popupView = layoutInflater.inflate(
							R.layout.activity_risinfo_popop, null);
					popupWindow = new PopupWindow(popupView,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					txtRISPadi = (TextView) popupView
							.findViewById(R.id.txtRISPadisoyadi);
					txtRISPtc = (TextView) popupView.findViewById(R.id.txtRISPtc);
					txtRISPyas = (TextView) popupView
							.findViewById(R.id.txtRISPyasi);
					txtRISPcinsi = (TextView) popupView
							.findViewById(R.id.txtRISPcinsiyet);
					txtRISPdoktor = (TextView) popupView
							.findViewById(R.id.txtRISPdoktor);
					txtRISPtarih = (TextView) popupView
							.findViewById(R.id.txtRISPtarih);
					txtRISPadi.setText(adsoyadInSTR);
					txtRISPtc.setText(tcInSTR);
					txtRISPyas.setText(yasInSTR);
					txtRISPcinsi.setText(cinsInSTR);
					txtRISPdoktor.setText(dokInSTR);
					txtRISPtarih.setText(girtarInSTR);

					btnRISPKapat = (Button) popupView
							.findViewById(R.id.btnRISPKapat);

					popupKontrol = false;
				}

				// The close listener is set again on every tap, and each call replaces the earlier
				// one, so only one listener is active.
				btnRISPKapat.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						popupKontrol = true;
					}
				});
				// The offsets are in pixels: the popup appears 100 to the right of the info
				// button's left edge, directly below the button.
				popupWindow.showAsDropDown(bilgiButton, 100, 0);

			}
		});

		// Tapping the report editor closes any open popup so it does not cover the text.
		raporEdt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupKontrol == false)
					popupWindow.dismiss();

				if (popupViewerKontrol == false)
					viewerPopupWindow.dismiss();
			}
		});

		kaydetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupKontrol == false)
					popupWindow.dismiss();

				if (popupViewerKontrol == false)
					viewerPopupWindow.dismiss();

				// The text is encoded with commons-codec Base64 using the platform default
				// charset; for example "ab" becomes "YWI=".
				String sonucACKRap = raporEdt.getText().toString();
				// With an empty editor an empty report is sent.
				if (sonucACKRap.length() > 0)
					sonucACKGonder = new String(Base64
							.encodeBase64(sonucACKRap.getBytes()));
				else
					sonucACKGonder = "";

				// sonucACKGonder is a static field read by getKaydet's request callback, so it
				// must be set before this call.
				getKaydet();
			}
		});

		teknikButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupKontrol == false)
					popupWindow.dismiss();

				if (popupViewerKontrol == false)
					viewerPopupWindow.dismiss();

				// teknikUTSTR goes to the server as "teknik": "1" here for the technician
				// approval, and "0" for the specialist approval below.
				teknikUTSTR = "1";
				btnUT = "T";
				getOnay();
			}
		});

		uzmanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupKontrol == false)
					popupWindow.dismiss();

				if (popupViewerKontrol == false)
					viewerPopupWindow.dismiss();

				teknikUTSTR = "0";
				btnUT = "U";
				getOnay();
			}
		});

		sablonButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupKontrol == false)
					popupWindow.dismiss();

				if (popupViewerKontrol == false)
					viewerPopupWindow.dismiss();

				// getSablonList's result appends to arraylist. The list is emptied first so that
				// repeated taps do not stack the same templates.
				arraylist.clear();
				getSablonList();

			}
		});

		pacsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This follows the same build-once pattern as the info popup, with
				// popupViewerKontrol as the flag.
				if (popupViewerKontrol) {
					LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					View viewerView = layoutInflater.inflate(
							R.layout.activity_rispacssec_popup, null);
					viewerPopupWindow = new PopupWindow(viewerView,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					btnRISviewerPopupWindow = (Button) viewerView
							.findViewById(R.id.btnRISViewerSecimKapat);
					btnRISdicomViewer = (Button) viewerView
							.findViewById(R.id.btnRISDicomAc);
					btnRISjpegViewer = (Button) viewerView
							.findViewById(R.id.btnRISJpegAc);

					popupViewerKontrol = false;
				}

				btnRISviewerPopupWindow
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								viewerPopupWindow.dismiss();
								popupViewerKontrol = true;
							}
						});
				btnRISdicomViewer
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								// pacsSayisi keeps the last query result. -1 shows the
								// connection-failure toast without a new query. 0 or more starts a
								// new count query, which opens PacsWebView when images exist.
								if (pacsSayisi == -1)
									Toast.makeText(
											getApplicationContext(),
											"Pacs Sunucusuna Ba\u011flan\u0131lamad\u0131. !",
											Toast.LENGTH_LONG).show();
								else if (pacsSayisi >= 0) {
									pacsVarmiSorguDicom webService = new pacsVarmiSorguDicom();
									webService.execute();
								}
							}
						});
				btnRISjpegViewer
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								// This is the same check as the DICOM button, but a positive count
								// opens PacsEkran instead.
								if (pacsSayisi == -1)
									Toast.makeText(
											getApplicationContext(),
											"Pacs Sunucusuna Ba\u011flan\u0131lamad\u0131. !",
											Toast.LENGTH_LONG).show();
								else if (pacsSayisi >= 0) {
									pacsVarmiSorguJpeg webService = new pacsVarmiSorguJpeg();
									webService.execute();
								}

							}
						});

				viewerPopupWindow.showAsDropDown(pacsButton, 100, 0);

			}
		});
		
		// Opens the integrated hospital list for this patient, passing the patient's HS_KEY and
		// name.
		findViewById(R.id.entegre_hastane_sorgula).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HastaRaporEkran.this,
						EntegreHastanelerListesi.class);
				intent.putExtra("HS_KEY",
						hskeySTR);
				intent.putExtra(
						"ADSOYAD",
						adsoyadSTR);

				startActivity(intent);
				
				
			}
		});

		// A model value of "E" starts the step in the false state with the iptal drawable. That is
		// the same state getOnay sets after one accepted toggle from true. Any other value keeps
		// the flag true and the layout's own icon.
		if (teknikSTR.equals("E")) {
			teknikKontrol = false;
			teknikButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.iptal, 0, 0, 0);
		}
		if (uzmanSTR.equals("E")) {
			uzmanKontrol = false;
			uzmanButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.iptal, 0, 0, 0);
		}

	}

	/**
	 * Loads the stored report identified by FS_KEY and ISLEMNO (the PI_KEY). It copies the
	 * identifying fields of the first record into the static fields that getKaydet sends back.
	 */
	public void getRapor() {
		SMDataSet sonucAckSorgu = new SMDataSet(RISParSonucAckSorgu.class,
				"tekonayAction.do");
		SMDataSet sonucAckReturn = new SMDataSet(RISParSonucAckReturn.class, "");

		SMSorgu sonucacksorgsn = new SMSorgu(this, sonucAckSorgu,
				sonucAckReturn, new SorguResult() {

					@Override
					public void onResultExecution(final SMDataSet arg0) {
						listRISsonuc = new ArrayList<RISParSonucAckReturn>();
						RISParSonucAckReturn sonucAckReturn = new RISParSonucAckReturn();

						// Only record 0 is read, so the reply needs at least one record.
						ayaktanRIS = arg0.getElement(0).getString("AYAKTAN");
						sonucAckReturn.SONUCACK = arg0.getElement(0).getString(
								"SONUCACK");
						orneknoRIS = arg0.getElement(0).getString("ORNEKNO");
						protokolRIS = arg0.getElement(0).getString("PROTOKOLNO");
						risprotokolRIS = arg0.getElement(0).getString(
								"RISPROTOKOL");
						sonucAckSTR = arg0.getElement(0).getString("SONUCACK");
						tekontarihRIS = arg0.getElement(0)
								.getString("TEKONTARIH");
						uzmanontarihRIS = arg0.getElement(0).getString(
								"UZONTARIH");

						listRISsonuc.add(sonucAckReturn);
						// A non-empty SONUCACK is Base64 text of HTML. It is decoded with
						// Base64Coder, rendered into the editor by Html.fromHtml, and its links
						// become clickable through LinkMovementMethod.
						if (!sonucAckSTR.equals("")) {
							String sonucMetni = getBaseDecode(sonucAckSTR);
							raporEdt.setText(Html.fromHtml(sonucMetni));
							raporEdt.setMovementMethod(LinkMovementMethod
									.getInstance());
							raporEdt.isEnabled();
								raporEdt.endBatchEdit();
						} else {
							// When SONUCACK is empty, a gray hint says that no report has been
							// written for the patient yet and that it can be written on this
							// screen.
							raporEdt.setHint("Hastaya ait rapor yaz\u0131lmam\u0131\u015ft\u0131r.Bu ekranda hasta raporu yazabilirsiniz..");
							raporEdt.setHintTextColor(Color.GRAY);

						}

					} 

					@Override
					public void onBeforeExecution(final Activity activity,
							SMDataSet params) {
						// The query sends DOLAYKEY as "0" and leaves the date, sample and protocol
						// fields empty; only FS_KEY, SONUCACK and ISLEMNO carry values.
						params.setValue("FS_KEY", fskeySTR);
						params.setValue("SONUCACK", sonucSTR);
						params.setValue("DOLAYKEY", "0");
						params.setValue("TEKONTARIH", "");
						params.setValue("UZONTARIH", "");
						params.setValue("ORNEKNO", "");
						params.setValue("ISLEMNO", pikeySTR);
						params.setValue("PROTOKOLNO", "");
						params.setValue("RISPROTOKOL", "");
						params.setValue("AYAKTAN", "");

					}
				});
		sonucacksorgsn.locate(); 
		

	}

	/**
	 * Saves the report held in sonucACKGonder to the same action getRapor reads from. It also
	 * sends the keys and dates that getRapor stored. The reply is not used.
	 */
	public void getKaydet() {
		SMDataSet sonucAckSorgu = new SMDataSet(RISParKaydetSorgu.class,
				"tekonayAction.do");
		SMDataSet sonucAckReturn = new SMDataSet(RISParonayUTReturn.class, "");

		new SMSorgu(this, sonucAckSorgu, sonucAckReturn, new SorguResult() {

			@Override
			public void onResultExecution(final SMDataSet arg0) {
			}

			@Override
			public void onBeforeExecution(final Activity activity,
					SMDataSet params) {

				// These fields stay null until getRapor's result sets them; in that case they are
				// sent as empty strings.
				if (risprotokolRIS == null)
					risprotokolRIS = "";

				if (protokolRIS == null)
					protokolRIS = "";

				if (tekontarihRIS == null)
					tekontarihRIS = "";

				if (uzmanontarihRIS == null)
					uzmanontarihRIS = "";

				if (ayaktanRIS == null)
					ayaktanRIS = "";

				// DOLAYKEY here carries the model's DOLAYKEY, not the "0" that getRapor sends.
				params.setValue("DOLAYKEY", dolaykeySTR);
				params.setValue("FS_KEY", fskeySTR);
				params.setValue("SONUCACK", sonucACKGonder);
				params.setValue("ISLEMNO", pikeySTR);

				params.setValue("TEKONTARIH", tekontarihRIS);
				params.setValue("UZONTARIH", uzmanontarihRIS);
				params.setValue("ORNEKNO", orneknoRIS);
				params.setValue("PROTOKOLNO", protokolRIS);
				params.setValue("RISPROTOKOL", risprotokolRIS);
				params.setValue("AYAKTAN", ayaktanRIS);

			}
		}).post();
	}

	/**
	 * Sends a technician or specialist approval through the tetkikOnayla method. The calling
	 * button must set teknikUTSTR and btnUT first.
	 */
	public void getOnay() {
		SMDataSet onaylaSorgu = new SMDataSet(RISParonayUTSorgu.class,
				"tetkikIslemleri.do");
		SMDataSet onaylaReturn = new SMDataSet(RISParonayUTReturn.class, "");

		new SMSorgu(this, onaylaSorgu, onaylaReturn,
				new SorguResult() {

					@Override
					public void onResultExecution(final SMDataSet arg0) {

						// A reply with no records changes nothing.
						if (arg0.getRecordCount() > 0) {
							codeSTR = arg0.getElement(0).getString("CODE");
							descSTR = arg0.getElement(0).getString("DESC");
							sonucaciklamaSTR = arg0.getElement(0).getString(
									"sonuc");

							// A non-empty CODE is an error reply, shown as a dialog with CODE as
							// its title and DESC as its text. Only an empty CODE flips the button
							// state.
							if (!codeSTR.equals("")) {
								alertRIS.setTitle(codeSTR);
								alertRIS.setMessage(descSTR);
								alertRIS.setButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								alertRIS.setIcon(R.drawable.hastaneson);
								alertRIS.show();

							} else {
								if (btnUT.equals("T")) {

									// Example: teknikKontrol true becomes false and the button
									// gets iptal; the next accepted call turns it back to true
									// with onay.
									if (teknikKontrol) {
										teknikKontrol = false;
										teknikButton
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.iptal, 0, 0, 0);
									} else {
										teknikKontrol = true;
										teknikButton
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.onay, 0, 0, 0);
									}
								}

								if (btnUT.equals("U")) {

									if (uzmanKontrol) {
										uzmanKontrol = false;
										uzmanButton
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.iptal, 0, 0, 0);

									} else {
										uzmanKontrol = true;
										uzmanButton
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.onay, 0, 0, 0);
									}
								}
							}
						}
					}

					@Override
					public void onBeforeExecution(final Activity activity,
							SMDataSet params) {
						// doktorGoruntu carries the model's DOLAYKEY; goruntu and onayforce are
						// fixed at "1" and "0".
						params.setValue("doktorGoruntu", dolaykeySTR);
						params.setValue("fskey", fskeySTR);
						params.setValue("goruntu", "1");
						params.setValue("onayforce", "0");
						params.setValue("teknik", teknikUTSTR);
					}
				}).callMethod("tetkikOnayla");

	}

	/**
	 * Fetches the patient details for PI_KEY. Its result stores them for the info popup and then
	 * calls guiRIS, so the screen's buttons are wired only after this reply arrives.
	 */
	public void getInfo() {
		SMDataSet hastaBilgiSorgu = new SMDataSet(RISParHastaBilgiSorgu.class,
				"hastaBilgi.do");
		SMDataSet hastaBilgiReturn = new SMDataSet(
				RISParHastaBilgiReturn.class, "");

		new SMSorgu(this, hastaBilgiSorgu, hastaBilgiReturn,
				new SorguResult() {

					@Override
					public void onResultExecution(final SMDataSet arg0) {
						// Only record 0 is read, so the reply needs at least one record.
						adsoyadInSTR = arg0.getElement(0).getString("ADSOYAD");
						tcInSTR = arg0.getElement(0).getString("KIMLIKNO");
						cinsInSTR = arg0.getElement(0).getString("CINSIYET");
						yasInSTR = arg0.getElement(0).getString("YASI");
						tanInSTR = arg0.getElement(0).getString("TANIAD");
						dokInSTR = arg0.getElement(0).getString("DOKTORAD");
						girtarInSTR = arg0.getElement(0).getString("GIRTARIH");

						guiRIS();

					}

					@Override
					public void onBeforeExecution(final Activity activity,
							SMDataSet params) {
						params.setValue("PI_KEY", pikeySTR);
						params.setValue("KS_KEY", "0");

					}
				}).locate();

	}

	/**
	 * Builds the approver list for FS_KEY through onaylayanDoktorBul. From that list it builds the
	 * dropdown shown by the approver button.
	 */
	public void getOnaylayan() {
		SMDataSet onaylayanSorgu = new SMDataSet(RISParOnaylayanSorgu.class,
				"tetkikIslemleri.do");
		SMDataSet onaylayanReturn = new SMDataSet(RISParOnaylayanReturn.class,
				"");

		new SMSorgu(this, onaylayanSorgu, onaylayanReturn,
				new SorguResult() {

					@Override
					public void onResultExecution(final SMDataSet arg0) {
						listRISonaylayan = new ArrayList<RISParOnaylayanReturn>();
						onayRISList = new ArrayList<String>();
						for (int i = 0; i < arg0.getRecordCount(); i++) {
							RISParOnaylayanReturn parOnaylayan = new RISParOnaylayanReturn();

							parOnaylayan.doktorAdSoayad = arg0.getElement(i)
									.getString("doktorAdSoayad");
							parOnaylayan.doktorPrKey = arg0.getElement(i)
									.getString("doktorPrKey");
							parOnaylayan.kayitSayisi = arg0.getElement(i)
									.getString("kayitSayisi");

							// An empty kayitSayisi counts as 0, and that row adds no entries. Any
							// other text must parse as an int, or parseInt throws
							// NumberFormatException.
							if (parOnaylayan.kayitSayisi.equals(""))
								kayitDr = 0;
							else
								kayitDr = Integer.parseInt(arg0.getElement(i)
										.getString("kayitSayisi"));

							listRISonaylayan.add(parOnaylayan);

							onayDrAdSTR = listRISonaylayan.get(i).doktorAdSoayad;
							onayDrKeySTR = listRISonaylayan.get(i).doktorPrKey;

							// Names and keys are comma-separated lists, paired by index into
							// "name::key" entries. Example: names "A,B", keys "7,9" and
							// dolaykeySTR "9" give "A::7" and "B::9", secilenDrKey 1, and the
							// button text "B". The key list needs at least as many parts as the
							// name list.
							if (kayitDr > 0) {
								diziRISDrad = new String[kayitDr];
								diziRISDrkey = new String[kayitDr];

								for (int c = 0; c < kayitDr; c++) {
									diziRISDrad = onayDrAdSTR.split(",");
									diziRISDrkey = onayDrKeySTR.split(",");
								}

								for (int d = 0; d < diziRISDrad.length; d++) {
									onayRISList.add(diziRISDrad[d] + "::"
											+ diziRISDrkey[d]);

									if (diziRISDrkey[d].equals(dolaykeySTR)) {
										secilenDrKey = d;
										btnRIS_onaylayan
												.setText(diziRISDrad[secilenDrKey]);
									}
								}
							}
						}
						// popUpContents is read by popupWindowOnay's adapter, so it is filled
						// before the window is built.
						popUpContents = new String[onayRISList.size()];
						onayRISList.toArray(popUpContents);

						popupWindowOnay = popupWindowOnay();
					}

					@Override
					public void onBeforeExecution(final Activity activity,
							SMDataSet params) {
						params.setValue("key", fskeySTR);
					}
				}).callMethod("onaylayanDoktorBul");

	}

	// the call back received when the user "clicks" on a dropdown item
	class OnaylayanDropDown implements AdapterView.OnItemClickListener {
		public void onItemClick(
				AdapterView<?> parent,
				android.view.View v,
				int position, 
				long id) {
		}
	}

	// this function is used to create the popup and return it to the caller
	public PopupWindow popupWindowOnay() {
		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);
		// the drop down list is a list view
		ListView listView = new ListView(this);
		listView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.onay_menu_zemin));
		// set our adapter and pass our pop up window contents
		listView.setAdapter(onayAdapter(popUpContents));
		// set the item click listener
		listView.setOnItemClickListener(new com.dalnorel.sisoris.OnaylayanDropDown());
		// some other visual settings for popup window
		popupWindow.setFocusable(true);
		// Width and height are in pixels, so the dropdown is 250 by 350 whatever the screen
		// density.
		popupWindow.setWidth(250);
		popupWindow.setHeight(350);
		// set the list view as pop up window content
		popupWindow.setContentView(listView);

		return popupWindow;
	}

	/*
	 * adapter where the list values will be set
	 */
	private ArrayAdapter<String> onayAdapter(String dizi[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dizi) {
			public View getView(
					int position, 
					View convertView, 
					ViewGroup parent) {
		// setting the ID and text for every items in the list
			String item = getItem(position);
			// Splits an entry built by getOnaylayan, such as "A::7", into the shown name "A" and
			// the key "7", which is kept as the row's tag. An entry without "::" makes itemArr[1]
			// throw.
			String[] itemArr = item.split("::");
			String text = itemArr[0];
			String id = itemArr[1];
			
			// visual settings for the list item
			TextView listItem = new TextView(HastaRaporEkran.this);
			listItem.setText(text);
			listItem.setTag(id);
			listItem.setTextSize(20);
			listItem.setPadding(10, 10, 10, 10);
			listItem.setTextColor(getResources().getColor(R.color.SteelBlue));

			return listItem;

		}
	};

	return adapter;
}

	/**
	 * arraylist holds the template rows from getSablonList; adapter wraps that list and is rebuilt
	 * after each template query.
	 */
	ArrayList<RISParSablonReturn> arraylist = new ArrayList<RISParSablonReturn>();
	SablonListe adapter = null;

	public String getBaseEncode(String veri) {
		return Base64Coder.encodeString(veri);
	}

	public String getBaseDecode(String veri) {
		return Base64Coder.decodeString(veri);
	}

	/**
	 * Queries kartara.do with TYPE "162", the model's template type as PARAM1 and its HZ_KEY as
	 * PARAM3. It then opens the search dialog on the result.
	 */
	private void getSablonList() {
		SMDataSet sorgu = new SMDataSet(RISParSablonSorgu.class, "kartara.do");
		SMDataSet rtrn = new SMDataSet(RISParSablonReturn.class, "");

		new SMSorgu(this, sorgu, rtrn, new SorguResult() {

			@Override
			public void onResultExecution(final SMDataSet arg0) {
				for (int i = 0; i < arg0.getRecordCount(); i++) {
					RISParSablonReturn sablonReturn = new RISParSablonReturn();
					sablonReturn.TUR = arg0.getElement(i).getString("TUR");
					sablonReturn.AD = arg0.getElement(i).getString("AD");
					sablonReturn.RP_KEY = arg0.getElement(i).getString("RP_KEY");
					sablonReturn.KAYITEDEN = arg0.getElement(i).getString("KAYITEDEN");
					arraylist.add(sablonReturn);
				}
				adapter = new SablonListe(HastaRaporEkran.this, arraylist);
				getAlertList();

			} // end onResultExecution

			@Override
			public void onBeforeExecution(final Activity activity,
					SMDataSet params) {
				params.setValue("TYPE", "162");
				params.setValue("PARAM1", sablonSTR);
				params.setValue("PARAM2", "60061");
				params.setValue("PARAM3", hzkeySTR);
				params.setValue("PARAM4", "60061");

			}
		}).locate();
	}

	/**
	 * With focusable-in-touch-mode off, the search field cannot take focus, so it does not raise
	 * the keyboard when the dialog opens. A touch turns it back on and requests focus.
	 */
	public void setEditTextFocus(boolean isFocused) {

		editRIS_ara.setFocusableInTouchMode(isFocused);

		if (isFocused)
			editRIS_ara.requestFocus();
	}

	/**
	 * Builds a dialog with a search field above the template list, and typed text filters the
	 * adapter. myalertDialog keeps the shown dialog so the row handler can close it.
	 */
	public void getAlertList() {
		myDialog = new AlertDialog.Builder(this);
		editRIS_ara = new EditText(this);
		listview = new ListView(this);
		editRIS_ara.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aramaicon, 0, 0, 0);
		editRIS_ara.setHint("Ara");
		editRIS_ara.setHintTextColor(getResources().getColor(
				R.color.RisTextColor));
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(editRIS_ara);
		layout.addView(listview);
		myDialog.setView(layout);

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				String metin = getBaseEncode(raporEdt.getText().toString());
				
				Toast.makeText(getApplicationContext(), metin, Toast.LENGTH_LONG).show();

				// myalertDialog is the dialog returned by myDialog.show() below, so it is set
				// before any row can be clicked.
				myalertDialog.dismiss();

			}
		});

		setEditTextFocus(false);
		editRIS_ara.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				setEditTextFocus(true);
				// Returning false lets the EditText handle the touch itself, so the cursor and
				// typing still work.
				return false;
			}
		});

		editRIS_ara.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == editRIS_ara) {
					if (hasFocus) {
						// SHOW_FORCED raises the keyboard when the field gains focus; losing focus
						// hides it through the field's window token.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editRIS_ara,
								InputMethodManager.SHOW_FORCED);
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editRIS_ara.getWindowToken(), 0);
					}
				}
			}
		});

		editRIS_ara.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// get the text in the EditText
				String text = editRIS_ara.getText().toString()
						.toLowerCase(Locale.getDefault());
				// The search text reaches the adapter's filter lowercased with the default locale.
				adapter.filter(text);
			}
		});

		myDialog.setTitle(R.string.h_sablon_sec);

		myDialog.setNegativeButton("Kapat",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		// show() both displays the dialog and returns it.
		myalertDialog = myDialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The Back key closes open popups and finishes the activity, as the back button does; the
		// event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (popupKontrol == false)
				popupWindow.dismiss();

			if (popupViewerKontrol == false)
				viewerPopupWindow.dismiss();

			finish();
			System.gc();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts the PACS images for FS_KEY off the main thread. It opens PacsWebView when there are
	 * any. The count comes back as a String and is parsed in onPostExecute on the main thread.
	 */
	private class pacsVarmiSorguDicom extends
	AsyncTask<Void, Void, String> {
ProgressDialog dialog;
@Override
protected String doInBackground(Void... params) {
	return Cevirici.pacResimKayitSayisi(fskeySTR) + "";
}

@Override
protected void onPostExecute(String result) {
	pacsSayisi = Integer.parseInt(result);
	// -1 means the server could not be reached and 0 means the patient has no PACS images. Each
	// case gets its own toast, and no viewer starts.
	if (pacsSayisi == -1)
		Toast.makeText(getApplicationContext(),
				"Pacs Sunucusuna Ba\u011flan\u0131lamad\u0131!",
				Toast.LENGTH_LONG).show();
	else if (pacsSayisi == 0)
		Toast.makeText(getApplicationContext(),
				"Hastaya ait pacs g\u00f6r\u00fcnt\u00fcs\u00fc bulunmamaktad\u0131r!",
				Toast.LENGTH_LONG).show();

	else {
		Toast.makeText(getApplicationContext(),
				R.string.h_pacs_a_lacak_,
				Toast.LENGTH_SHORT).show();

		Intent intent = new Intent(HastaRaporEkran.this,
				PacsWebView.class);
		// The viewer receives the FS_KEY, the diagnosis name from getInfo and the image count.
		intent.putExtra("fsKey", fskeySTR);
		intent.putExtra("tani", tanInSTR);
		intent.putExtra("sayi", pacsSayisi);
		startActivityForResult(intent, 0);
	}
	// The progress dialog from onPreExecute is closed after every outcome.
	dialog.dismiss();

}

@Override
protected void onPreExecute() {
	// An indeterminate progress dialog with the kontrol_ediliyor text stays up while the count
	// query runs.
	dialog = ProgressDialog.show(HastaRaporEkran.this, "", getString(R.string.kontrol_ediliyor), true);
	dialog.show();
}

         }

	/**
	 * Runs the same count query as pacsVarmiSorguDicom, but a positive count opens PacsEkran.
	 */
	private class pacsVarmiSorguJpeg extends
			AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected String doInBackground(Void... params) {
			return Cevirici.pacResimKayitSayisi(fskeySTR) + "";
		}

		@Override
		protected void onPostExecute(String result) {
			pacsSayisi = Integer.parseInt(result);
			if (pacsSayisi == -1)
				Toast.makeText(getApplicationContext(),
						"Pacs Sunucusuna Ba\u011flan\u0131lamad\u0131!",
						Toast.LENGTH_LONG).show();
			else if (pacsSayisi == 0)
				Toast.makeText(getApplicationContext(),
						"Hastaya ait pacs g\u00f6r\u00fcnt\u00fcs\u00fc bulunmamaktad\u0131r!",
						Toast.LENGTH_LONG).show();

			else {
				Toast.makeText(getApplicationContext(),
						R.string.h_pacs_a_lacak_,
						Toast.LENGTH_SHORT).show();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Intent intent = new Intent(HastaRaporEkran.this,
							PacsEkran.class);
					intent.putExtra("fsKey", fskeySTR);
					intent.putExtra("tani", tanInSTR);
					intent.putExtra("sayi", pacsSayisi);
					startActivityForResult(intent, 0);
				} else {

					Intent intent = new Intent(HastaRaporEkran.this,
							PacsEkran.class);
					intent.putExtra("fsKey", fskeySTR);
					intent.putExtra("tani", tanInSTR);
					intent.putExtra("sayi", pacsSayisi);
					startActivityForResult(intent, 0);

				}
			}
			dialog.dismiss();

		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(HastaRaporEkran.this, "", getString(R.string.kontrol_ediliyor), true);
			dialog.show();
		}

	}

}
