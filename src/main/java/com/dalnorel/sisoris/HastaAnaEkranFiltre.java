/*
 * Builds the patient-list filter screen: date range, name, surname, transaction number, identity
 * number, institution, room and unit pickers, plus four radio groups. Pressing query copies these
 * values into a string map and starts HastaAnaEkran with it. The three picker buttons share one
 * search dialog; sbkTur records which list is open, and GetDatasKurum loads that list once per
 * type and caches it. On creation the screen asks the server for the user's working hospital and
 * preselects it as the unit. Logout ends the server session and returns to Login; while logged in,
 * back must be pressed twice within two seconds to log out.
 */
package com.dalnorel.sisoris;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.android.components.SMSoap;
import com.dalnorel.android.components.SMSorgu;
import com.dalnorel.android.components.SMUtils;
import com.dalnorel.android.components.SorguResult;
import com.dalnorel.sisoris.model.KurumSalaonBirimModel;
import com.dalnorel.sisoris.parametre.ParKulBilgiGetir;
import com.dalnorel.sisoris.parametre.ParKulBilgiGetirReturn;
import com.dalnorel.sisoris.parametre.RISParKBSReturn;
import com.dalnorel.sisoris.parametre.RISParLoginReturn;
import com.dalnorel.sisoris.parametre.RISParLoginSorgu;
import com.dalnorel.sisoris.utils.DateTimeModel;
import com.dalnorel.sisoris.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HastaAnaEkranFiltre extends Activity {

	/**
	 * Search dialog for the current picker; kurumListeniYukle replaces it on each open, and the
	 * row click handler closes it.
	 */
	private Dialog dialogKurum;
	/**
	 * Adapter for the open dialog, created in GetDatasKurum.onPostExecute; the search box's
	 * watcher filters through it.
	 */
	private KurumListesiAdapter kurumAdapter;
	private Button salonBtn,kurumBtn,birimBtn;
	private RadioGroup rdRISpacs,rdRIScekim,rdRISislem,rdRISrapor;
	/**
	 * Set to true in onCreate, so onKeyDown always routes the back key to onBackPressed.
	 */
	private boolean login;
	/**
	 * Per-type lists fetched lazily on a background thread and kept for the life of the activity,
	 * so each list type is loaded at most once.
	 */
	private List<KurumSalaonBirimModel> birimModels;
	private List<KurumSalaonBirimModel> kurumModels;
	private List<KurumSalaonBirimModel> salonModels;

	/**
	 * Query values the filter sends; pacsSTR, cekimSTR, sonucSTR and raporSTR are filled from the
	 * radio groups by setRadioGroup just before each query.
	 */
	public String adiSTR = "";
	public String soyadiSTR = "";
	public String islemnoSTR = "";
	public String kimliknoSTR="";
	public String kurumSTR="";
	public String birimSTR="";
	public String salonSTR="";
	public String pacsSTR="";
	public String sonucSTR="";
	public String cekimSTR="";
	public String raporSTR="";

	List<RISParKBSReturn> kurumList = new ArrayList<RISParKBSReturn>();
	List<RISParKBSReturn> birimList = new ArrayList<RISParKBSReturn>();
	List<RISParKBSReturn> salonList = new ArrayList<RISParKBSReturn>();
	/**
	 * Type code of the list currently being picked; it must be set before GetDatasKurum runs and
	 * before a row is clicked, since both switch on it.
	 */
	int sbkTur;
	/**
	 * Type codes passed to KurumSalaonBirimModel.getModels; the switch statements below repeat
	 * them as literal case labels, so changing one here also needs those labels changed.
	 */
	int salonTur = 841;
	int kurumTur = 24;
	int birimTur = 875;
	/**
	 * True for two seconds after the first back press; a second press inside that window logs out.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hasta_listesi_filtre_dialog);

		final Button logout = (Button) findViewById(R.id.btnRIS_Cikis);
		ImageView logo = (ImageView) findViewById(R.id.doktorEkraniLogoImageView);

		Intent intent = getIntent();
		String gelen = intent.getStringExtra("gelis");
		logout.setVisibility(View.VISIBLE);
		logo.setVisibility(View.GONE);
		// Back-key handling in onKeyDown depends on this flag.
		login = true;
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});

		final Button btnRIS_bast = (Button) findViewById(R.id.btnRIS_bastar);
		final Button btnRIS_bitt = (Button) findViewById(R.id.btnRIS_bittar);

		final EditText editRIS_adi = (EditText) findViewById(R.id.editRIS_adi);
		final EditText editRIS_soyadi = (EditText) findViewById(R.id.editRIS_soyadi);
		final EditText editRIS_islem = (EditText) findViewById(R.id.editRIS_islem);
		final EditText editRIS_kimlik = (EditText) findViewById(R.id.editRIS_kimlik);

		kurumBtn = (Button) findViewById(R.id.btnRIS_kurum);
		salonBtn = (Button) findViewById(R.id.btnRIS_salon);
		birimBtn = (Button) findViewById(R.id.btnRIS_birim);

		rdRISpacs = (RadioGroup) findViewById(R.id.radioGroupPacs);
		rdRIScekim = (RadioGroup) findViewById(R.id.radioGroupCekim);
		rdRISislem = (RadioGroup) findViewById(R.id.radioGroupIslem);
		rdRISrapor = (RadioGroup) findViewById(R.id.radioGroupRapor);

		final Button clear = (Button) findViewById(R.id.btnRIS_temizle);
		Button sorgula = (Button) findViewById(R.id.btnRIS_sorgula);
		TextView titleTV = (TextView) findViewById(R.id.titleTextView);
		titleTV.setText(getResources().getString(R.string.hasta_listesi_filtrelem));

		// The date strings are static, so they are reset here to today every time this screen is
		// created.
		basTarSorgu = Utils.getCurrentDate();
		bitTarSorgu = Utils.getCurrentDate();
		btnRIS_bast.setText(basTarSorgu);
		btnRIS_bitt.setText(basTarSorgu);

		// The picker fields start at today and later hold the last date scrolled to, so each
		// picker reopens there.
		DateTimeModel dateTimeModel = Utils.currentDatetime();
		year1 = dateTimeModel.year;
		month1 = dateTimeModel.month;
		day1 = dateTimeModel.day;
		
		

		year2 = dateTimeModel.year;
		month2 = dateTimeModel.month;
		day2 = dateTimeModel.day;
		
		btnRIS_bast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog newDate = new DatePickerDialog(HastaAnaEkranFiltre.this, dateDialogListener, year1, month1, day1);

				// The change listener updates year1..day1 on every scroll, even when the dialog is
				// then cancelled; only the positive button copies them into basTarSorgu and the
				// button text.
				newDate.getDatePicker().init(year1, month1, day1, new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						year1 = year;
						month1 = monthOfYear;
						day1 = dayOfMonth;
					}
				});
				newDate.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.ayarla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						basTarSorgu =Utils.dateToString(year1, month1, day1);
						btnRIS_bast.setText(basTarSorgu);
					}
				});
				newDate.show();
			}
		});
		btnRIS_bitt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				DatePickerDialog newDate = new DatePickerDialog(HastaAnaEkranFiltre.this, dateDialogListener, year2, month2, day2);
				
				newDate.getDatePicker().init(year2, month2, day2, new DatePicker.OnDateChangedListener() {
					
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						year2 = year;
						month2 = monthOfYear;
						day2 = dayOfMonth;
					}
				});
				newDate.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.ayarla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bitTarSorgu =Utils.dateToString(year2, month2, day2);
						btnRIS_bitt.setText(bitTarSorgu);
					}
				});
				newDate.show();
			}
		});
		
		salonBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// sbkTur is set before loading, because GetDatasKurum and the row click handler
				// both read it to know which list and which button to update.
				sbkTur = salonTur;
				kurumListeniYukle("Salon Seçiniz");
			}
		});

		kurumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sbkTur = kurumTur;
				kurumListeniYukle("Kurum Seçiniz");
			}
		});

		birimBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sbkTur = birimTur;
				kurumListeniYukle("Birim Seçiniz");
			}
		});

		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the strings and button text are reset; year1..day2 keep the last picked
				// dates, so the pickers still open on those.
				bitTarSorgu = SMUtils.getCurrentDatetoString();
				basTarSorgu = SMUtils.getCurrentDatetoString();

				birimBtn.setText("Birim Seçim");
				kurumBtn.setText("Kurum Seçim");
				salonBtn.setText("Salon Seçim");
				btnRIS_bast.setText(basTarSorgu);
				btnRIS_bitt.setText(bitTarSorgu);
				editRIS_adi.setText("");
				editRIS_kimlik.setText("");
				editRIS_soyadi.setText("");
				editRIS_islem.setText("");

				// The query re-reads these groups through setRadioGroup, so the strings set below
				// last only until then; with rdRIS_pacs2 checked, PACS is sent as E.
				rdRISpacs.check(R.id.rdRIS_pacs2);
				rdRIScekim.check(R.id.rdRIS_cekim1);
				rdRISislem.check(R.id.rdRIS_islem1);
				rdRISrapor.check(R.id.rdRIS_rapor1);

				adiSTR = "";
				soyadiSTR = "";
				islemnoSTR = "";
				kimliknoSTR = "";
				kurumSTR = "";
				salonSTR = "";
				// Clearing empties the unit filter, including the hospital preselected by
				// personelBilgisiGetir.
				birimSTR = "";
				pacsSTR = "T";
				sonucSTR = "T";
				cekimSTR = "T";
				raporSTR = "T";
			}
		});

		sorgula.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Called first so the four radio-derived strings match what is on screen before
				// they go into the map.
				setRadioGroup();
				// Keys not on the form are sent with fixed values (mostly T, RANDEVU as H, an
				// empty SIRALAMA); an untouched text box is sent as an empty string.
				HashMap<String, String> valuesSorgu = new HashMap<String, String>();
				valuesSorgu.put("TARIH1", basTarSorgu);
				valuesSorgu.put("TARIH2", bitTarSorgu);
				valuesSorgu.put("PI_KEY", editRIS_islem.getText().toString());
				valuesSorgu.put("SESKAYIT", "T");
				valuesSorgu.put("CINSIYET", "T");
				valuesSorgu.put("AD", editRIS_adi.getText().toString());
				valuesSorgu.put("SOYAD", editRIS_soyadi.getText().toString());
				valuesSorgu.put("KIMLIKNO", editRIS_kimlik.getText().toString());
				valuesSorgu.put("CEKIM", cekimSTR);
				valuesSorgu.put("PACS", pacsSTR);
				valuesSorgu.put("RAPOR", raporSTR);
				valuesSorgu.put("SL_KEY", salonSTR);
				valuesSorgu.put("KURUM", kurumSTR);
				valuesSorgu.put("BASVURU", "T");
				valuesSorgu.put("ONAY", "T");
				valuesSorgu.put("HASTATIP", "T");
				valuesSorgu.put("SONUC", sonucSTR);
				valuesSorgu.put("RANDEVU", "H");
				valuesSorgu.put("ISLEMYER", "T");
				valuesSorgu.put("SIRALAMA", "");
				valuesSorgu.put("BAGLIBIRIM", birimSTR);
				valuesSorgu.put("BARKOD", "T");
				valuesSorgu.put("TARIHKRITERTUR", "0");
				valuesSorgu.put("PARAM", "sisoris");

				Intent i = new Intent(HastaAnaEkranFiltre.this, HastaAnaEkran.class);
				// HashMap is Serializable, so the whole map travels as one extra under the key
				// valuesSorgu.
				i.putExtra("valuesSorgu", valuesSorgu);
				startActivity(i);

			}
		});

		SharedPreferences preferences = getSharedPreferences("developerSettings", Context.MODE_PRIVATE);
		String hastaneAd = preferences.getString("CalisilanHastaneAd", "Birim Seçim");
		String hastaneKey = preferences.getString("CalisilanHastaneKey", "");
		// Runs on each creation, so the unit button and birimSTR end up showing the server's
		// working hospital once the reply arrives.
		personelBilgisiGetir();

	}

	/**
	 * Calls getKullaniciLisansBilgi on webtop.do through SMSorgu and, on the reply, preselects the
	 * working hospital as the unit filter.
	 */
	private void personelBilgisiGetir() {

		final SMDataSet sorguDataSet = new SMDataSet(ParKulBilgiGetir.class, "webtop.do");
		SMDataSet returnDataSet = new SMDataSet(ParKulBilgiGetirReturn.class, "");

		SMSorgu sorgu = new SMSorgu(HastaAnaEkranFiltre.this, sorguDataSet, returnDataSet, new SorguResult() {

			@Override
			public void onResultExecution(SMDataSet resultDataSet) {

				// A missing field is turned into an empty string, so the button then shows nothing
				// and no unit key is sent.
				String calisilanHastaneAd = resultDataSet.getString("CalisilanHastaneAd") == null ? "" : resultDataSet.getString("CalisilanHastaneAd");
				String calisilanHastaneKey = resultDataSet.getString("CalisilanHastaneKey") == null ? "" : resultDataSet.getString("CalisilanHastaneKey");

				birimBtn.setText(calisilanHastaneAd);
				birimSTR  = calisilanHastaneKey ;
			}

			@Override
			public void onBeforeExecution(Activity activity, SMDataSet dataSet) {
				// Sets the request key to 0 just before the call goes out.
				sorguDataSet.setValue("key", "0");
			}
		});
		sorgu.callMethod("getKullaniciLisansBilgi");
	}

	private void setRadioGroup() {
		// Reads the checked radio buttons into the query values.

		switch (rdRISpacs.getCheckedRadioButtonId()) {

		case R.id.rdRIS_pacs1:
			pacsSTR = "T";
			break;

		case R.id.rdRIS_pacs2:
			pacsSTR = "E";

			break;

		case R.id.rdRIS_pacs3:
			pacsSTR = "H";
			break;
		}

		// A group with no checked button, or with an id not listed, leaves its string unchanged:
		// empty before any clear, T after one.
		switch (rdRIScekim.getCheckedRadioButtonId()) {

		case R.id.rdRIS_cekim1:
			cekimSTR = "T";
			break;

		case R.id.rdRIS_cekim2:
			cekimSTR = "E";

			break;

		case R.id.rdRIS_cekim3:
			cekimSTR = "H";
			break;
		}

		switch (rdRISislem.getCheckedRadioButtonId()) {

		case R.id.rdRIS_islem1:
			sonucSTR = "T";
			break;

		case R.id.rdRIS_islem2:
			sonucSTR = "A";

			break;

		case R.id.rdRIS_islem3:
			sonucSTR = "Y";
			break;
		}

		switch (rdRISrapor.getCheckedRadioButtonId()) {

		case R.id.rdRIS_rapor1:
			raporSTR = "T";
			break;

		case R.id.rdRIS_rapor2:
			raporSTR = "E";

			break;

		case R.id.rdRIS_rapor3:
			raporSTR = "H";
			break;
		}
	}
	
	/**
	 * Builds a fresh dialog for the chosen list and starts GetDatasKurum; the dialog is shown only
	 * in onPostExecute, after the data is loaded and the adapter exists.
	 */
	private void kurumListeniYukle(String islemAdi){
		dialogKurum = new Dialog(HastaAnaEkranFiltre.this);
		dialogKurum.setContentView(R.layout.salon_search_dialog);
		dialogKurum.setTitle(islemAdi);
		final EditText editsearch = (EditText) dialogKurum.findViewById(R.id.search_edt);
		TextView servisAdi = (TextView) dialogKurum.findViewById(R.id.servis_adi);
		TextView servisKodu = (TextView) dialogKurum.findViewById(R.id.servis_kodu);
		
		editsearch.setHint(R.string.kurum_adi_veya_kodu);
		servisAdi.setText(R.string.adi);
		servisKodu.setText(R.string.kodu);
		
		// Stored in a field so GetDatasKurum.onPostExecute can attach the adapter once loading
		// finishes.
		kurumListView = (ListView) dialogKurum.findViewById(R.id.servis_list_view);
		new GetDatasKurum().execute();
		
		editsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is lowercased here and again in filter; both use the default locale, so
				// the result is the same.
				String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
				kurumAdapter.filter(text);
			}
		});
	}

	/**
	 * Holds the visible rows in originalList, which is the list passed in, and a full copy in
	 * filteredList that filter(String) rebuilds from.
	 */
	public class KurumListesiAdapter extends ArrayAdapter<KurumSalaonBirimModel> implements Filterable{
		private List<KurumSalaonBirimModel> originalList;
		private ArrayList<KurumSalaonBirimModel> filteredList;
		private Context context;

		/**
		 * items is the fresh list made in GetDatasKurum.doInBackground, so clearing it during
		 * filtering leaves the cached per-type lists untouched.
		 */
		public KurumListesiAdapter(Context context, int textViewResourceId, List<KurumSalaonBirimModel> items) {
			super(context, textViewResourceId, items);
			this.originalList = items;
			this.filteredList = new ArrayList<KurumSalaonBirimModel>();
			this.filteredList.addAll(originalList);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Count and items come from originalList, the list that filter(String) rewrites, so
			// the rows shown follow the last search text.
			return originalList.size();
		}

		@Override
		public KurumSalaonBirimModel getItem(int position) {
			return originalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Rows are inflated only when no recycled view is offered; a recycled row is
				// rebound below and gets a new click listener for its current item.
				convertView = vi.inflate(R.layout.servis_listesi_satir, null);
			}	
			final KurumSalaonBirimModel dto = originalList.get(position);

			final TextView servisAdi = (TextView) convertView.findViewById(R.id.servis_adi);
			final TextView servisKodu = (TextView) convertView.findViewById(R.id.servis_kodu);
			servisAdi.setText(dto.adi);
			servisKodu.setText(dto.kod);

			// Each row writes its item's name to the matching button and its key to the matching
			// filter string.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					

					// The case labels are literals equal to kurumTur, salonTur and birimTur. A
					// value with no case changes no filter but still closes the dialog.
					switch (sbkTur) {
					case 24:
						kurumBtn.setText(dto.adi);
						kurumSTR = dto.key;
						break;
					case 841:
						salonBtn.setText(dto.adi);
						salonSTR = dto.key;
						break;
					case 875:
						birimBtn.setText(dto.adi);
						birimSTR = dto.key;
						break;
					}

					dialogKurum.dismiss();
					// Keeps the soft keyboard from coming back for the search box after the dialog
					// closes.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			});
			return convertView;
		}
		
		// Filters the shown list by name or code
		public void filter(String charText) {
			// Matching is a case-insensitive substring test on the name, then on the code.
			charText = charText.toLowerCase(Locale.getDefault());

			// originalList is emptied and refilled from the full copy, so each search starts from
			// all rows rather than from the last result.
			originalList.clear();
			if (charText.length() == 0) {
				
				// An empty search text restores every row.
				originalList.addAll(filteredList);

			} else {
				// Example: for text "ank", a row named Ankara is kept by the name test; a row
				// whose code is ANK01 is kept by the code test only if its name did not match, so
				// no row is added twice.
				for (KurumSalaonBirimModel wp : filteredList) {
						
					if (wp.adi.toLowerCase(Locale.getDefault()) 
							.contains(charText)) {
						originalList.add(wp);
					} else if (wp.kod.toLowerCase(Locale.getDefault()).contains(charText)) {
						originalList.add(wp);
					}
				}
			}
			notifyDataSetChanged();
		}
		
		@Override
		public Filter getFilter() {

		    // Returns an android.widget.Filter matching names only; the search box calls
		    // filter(String) directly instead of this.
		    return new Filter() {
		     @Override
		     protected void publishResults(CharSequence charSequence, FilterResults results) {

		      filteredList = (ArrayList<KurumSalaonBirimModel>) results.values;

		      notifyDataSetChanged();
		     }

		     @Override
		     protected FilterResults performFiltering(CharSequence charSequence) {

		      FilterResults results = new FilterResults();
		      ArrayList<String> FilteredArrayNames = new ArrayList<String>();

		      charSequence = charSequence.toString().toLowerCase();

		      for (int i = 0; i < originalList.size(); i++) {

		    	  
		       String kurumHastane=originalList.get(i).adi;

		       if (kurumHastane.toLowerCase(Locale.getDefault())
					.contains(charSequence)) {

		        FilteredArrayNames.add(kurumHastane);
		       }
		      }

		      results.count = FilteredArrayNames.size();
		      results.values = FilteredArrayNames;

		      return results;
		     }
		    };
		   }
	}	
	
	/**
	 * Loads the rows for the current sbkTur off the main thread, showing a progress dialog
	 * meanwhile.
	 */
	private class GetDatasKurum extends AsyncTask<Void, Void, List<KurumSalaonBirimModel>>{

		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(HastaAnaEkranFiltre.this, "", getString(R.string.yukleniyor), true);
			dialog.show();
		}
		
		@Override
		protected List<KurumSalaonBirimModel> doInBackground(Void... params) {
			
			// A fresh list is returned each time, so the adapter's filtering never changes the
			// cached per-type lists; an sbkTur with no case gives an empty list.
			List<KurumSalaonBirimModel> models = new ArrayList<KurumSalaonBirimModel>();
			switch (sbkTur) {
				case 24:
					// The first open of each type calls getModels here, on the background thread;
					// later opens reuse the stored list.
					if (kurumModels == null) {
						kurumModels = KurumSalaonBirimModel.getModels(sbkTur);
					}
					for (KurumSalaonBirimModel kurumSalaonBirimModel : kurumModels) {
						models.add(kurumSalaonBirimModel);
					}					
					break;
				case 841:
					if (salonModels == null) {
						salonModels = KurumSalaonBirimModel.getModels(sbkTur);
					}
					for (KurumSalaonBirimModel kurumSalaonBirimModel : salonModels) {
						models.add(kurumSalaonBirimModel);
					}					
					break;
				case 875:
					if (birimModels == null) {
						birimModels = KurumSalaonBirimModel.getModels(sbkTur);						
					}
					for (KurumSalaonBirimModel kurumSalaonBirimModel : birimModels) {
						models.add(kurumSalaonBirimModel);
					}					
					break;			
			}
		    return models;
		}
		
		@Override
		protected void onPostExecute(List<KurumSalaonBirimModel> result) {
			// The adapter is rebuilt for each open, so the search box always filters the list
			// currently shown.
			kurumAdapter = new KurumListesiAdapter(HastaAnaEkranFiltre.this, R.layout.servis_listesi_satir, result);
			kurumListView.setAdapter(kurumAdapter);
			dialog.dismiss();
			// The picker dialog appears only now, so the search box can't be used before
			// kurumAdapter exists.
			dialogKurum.show();
		}		
	}
	
	/**
	 * Calls doLogout on LoginMan.do without a progress dialog; the screen stays open unless a
	 * result comes back.
	 */
	private void logout() {
		SMDataSet sorguDataSet = new SMDataSet(RISParLoginSorgu.class, "LoginMan.do");
		SMDataSet returnDataSet = new SMDataSet(RISParLoginReturn.class, "");
		SMSorgu sorgu = new SMSorgu(HastaAnaEkranFiltre.this, sorguDataSet, returnDataSet, new SorguResult() {

			@Override
			public void onResultExecution(SMDataSet resultDataSet) {
				// On the reply, the local session is cleared and Login is started with CLEAR_TOP,
				// so activities above it on the back stack are closed; this screen then finishes.
				SMSoap.clearSession();
				Intent intent = new Intent(HastaAnaEkranFiltre.this, Login.class);
				intent.putExtra("gelen", "logout");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				HastaAnaEkranFiltre.this.finish();
			}

			@Override
			public void onBeforeExecution(Activity activity, SMDataSet dataSet) {

			}
		});
		sorgu.setProgressDialog(false);
		sorgu.callMethod("doLogout");
	}
	
	// While logged in the back key goes to onBackPressed, which logs out on a second press
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(login){
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				onBackPressed();
		        return true;
		    }
		}
		return  super.onKeyDown(keyCode, event);
	}

	@Override
	    public void onBackPressed() {
			// Example: a press at 0 s sets the flag and shows the toast; a press at 1.5 s logs
			// out, while a press at 2.5 s finds the flag reset and shows the toast again.
			if (doubleBackToExitPressedOnce) {
				logout();
		    } else {
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "ÇIKIŞ için tekrar GERİ tuşuna basın.", Toast.LENGTH_SHORT).show();
		
		    // The Handler is created on the main thread, so the reset runs there 2000 ms later.
		    new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	doubleBackToExitPressedOnce=false;
			    }
			}, 2000);
		    }
	}

	/**
	 * Picker state for the start (1) and end (2) dates, written by the date change listeners.
	 */
	int	year1, month1, day1, year2, month2, day2;
	/**
	 * Static, so both dates are shared by every instance of this class; onCreate sets both to
	 * today.
	 */
	public static String basTarSorgu="", bitTarSorgu="";
	private ListView kurumListView;
	private DatePickerDialog.OnDateSetListener dateDialogListener;
}
