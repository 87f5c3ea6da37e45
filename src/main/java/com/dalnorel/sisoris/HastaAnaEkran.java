/*
 * Shows the patient list matching a set of query criteria and loads it into the ListView page by
 * page. onCreate takes the criteria map from the "valuesSorgu" extra or builds defaults for
 * today's date. getRIShastaliste then sends every entry to hastaListe.do. When results arrive, the
 * whole record set is kept in resultDataSet, and XMLToObject turns only the next 20 records into
 * HastaModel rows. The scroll listener calls it again near the end of the list, and the search box
 * filters the rows loaded so far.
 */
package com.dalnorel.sisoris;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.android.components.SMData;
import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.android.components.SMNode;
import com.dalnorel.android.components.SMSorgu;
import com.dalnorel.android.components.SorguResult;
import com.dalnorel.sisoris.model.HastaModel;
import com.dalnorel.sisoris.parametre.RISParHastaListeReturn;
import com.dalnorel.sisoris.parametre.RISParHastaListeSorgu;
import com.dalnorel.sisoris.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class HastaAnaEkran extends Activity {
	private SMDataSet resultDataSet;
	private ListView risHastaListView;
	private Button geriButton;
	/**
	 * Query criteria; each key/value pair is copied unchanged into the query set before sending.
	 */
	HashMap<String, String> valuesSorgu = new HashMap<String, String>();
	private List<HastaModel> hastaListeModels;
	private HastaListeAdapter risHastaListeAdapter;
	/**
	 * count is the index of the next record to convert and countAdd the page size; count is
	 * clamped to the record total.
	 */
	private int count = 0;
	private int countAdd = 20;

	private SMNode records2;
	private static final int IMZA = 9999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rishasta_ana_ekran);

		TextView txtRIS_baslik = (TextView) findViewById(R.id.txtRIS_baslik);
		txtRIS_baslik.setText("Hasta Listesi");
		geriButton = (Button) findViewById(R.id.btnRIS_geri);
		geriButton.setText(getResources().getString(R.string.hasta_listesi_filtrelem));
		if ((getIntent() != null) && (getIntent().hasExtra("valuesSorgu"))) {
			valuesSorgu = (HashMap<String, String>) getIntent().getSerializableExtra("valuesSorgu");
		} else {
			// Default criteria: both date bounds are today, the text filters are empty, most flags
			// are "T", and TARIHKRITERTUR is "0".
			valuesSorgu.put("TARIH1", Utils.getCurrentDate());
			valuesSorgu.put("TARIH2", Utils.getCurrentDate());
			valuesSorgu.put("PI_KEY", "");
			valuesSorgu.put("SESKAYIT", "T");
			valuesSorgu.put("CINSIYET", "T");
			valuesSorgu.put("AD", "");
			valuesSorgu.put("SOYAD", "");
			valuesSorgu.put("KIMLIKNO", "");
			valuesSorgu.put("SL_KEY", "");
			valuesSorgu.put("KURUM", "");
			valuesSorgu.put("BASVURU", "T");
			valuesSorgu.put("ONAY", "T");
			valuesSorgu.put("HASTATIP", "T");
			valuesSorgu.put("SONUC", "T");
			valuesSorgu.put("ISLEMYER", "T");
			valuesSorgu.put("SIRALAMA", "");
			valuesSorgu.put("BAGLIBIRIM", "");
			valuesSorgu.put("BARKOD", "T");
			valuesSorgu.put("TARIHKRITERTUR", "0");
			valuesSorgu.put("PARAM", "sisoris");
		}

		EditText search_edt = (EditText) findViewById(R.id.search_edt);
		search_edt.setHint(R.string.hasta_adı);
		search_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// risHastaListeAdapter is created only in getRIShastaliste's result callback, so
				// typing filters whichever rows have been converted so far.
				risHastaListeAdapter.filter(s.toString());
			}
		});

		risHastaListView = (ListView) findViewById(R.id.rishasta_list);

		// Load the next page of records when the list nears its end
		risHastaListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads another page when fewer than 20 items lie past the first visible one and
				// the list doesn't yet hold every record. For example, with 20 rows, first visible
				// 3 and 120 records: 20 - 3 = 17 < 20, so records 20–39 are added.
				if ((totalItemCount != 0) && (totalItemCount - firstVisibleItem < 20)
						&& (totalItemCount != resultDataSet.getRecordCount())) {
					try {
						XMLToObject(resultDataSet);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				}
			}
		});
		geriButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HastaAnaEkran.this.finish();
			}
		});
		getRIShastaliste();
	}

	@SuppressWarnings("unchecked")
	private void getRIShastaliste() {
		SMDataSet sorguDataSet = new SMDataSet(RISParHastaListeSorgu.class, "hastaListe.do");
		SMDataSet returnDataSet = new SMDataSet(RISParHastaListeReturn.class, "");

		new SMSorgu(this, sorguDataSet, returnDataSet, new SorguResult() {

			@Override
			public void onResultExecution(SMDataSet smDataSet) {

				// A null records node means no result; an empty adapter is still installed so
				// later filter calls find one.
				if (smDataSet.records != null) {
					// The full data set is kept so the scroll listener can compare its record
					// count and convert further pages from it.
					resultDataSet = smDataSet;
					hastaListeModels = new ArrayList<HastaModel>();
					risHastaListeAdapter = new HastaListeAdapter(HastaAnaEkran.this, R.layout.rishastaliste,
							hastaListeModels);
					risHastaListView.setAdapter(risHastaListeAdapter);
					System.gc();
					try {
						XMLToObject(smDataSet);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				} else {
					ArrayList<HastaModel> list = new ArrayList<HastaModel>();
					risHastaListeAdapter = new HastaListeAdapter(HastaAnaEkran.this, R.layout.rishastaliste,
							list);
					risHastaListView.setAdapter(risHastaListeAdapter);
				}
			}

			@Override
			public void onBeforeExecution(Activity activity, SMDataSet smDataSet) {
				// Every criteria entry is copied into the query set just before it is sent.
				Iterator<Entry<String, String>> it = valuesSorgu.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> pairs = it.next();
					smDataSet.setValue(pairs.getKey(), pairs.getValue());
				}
			}
		}).getResulDataSet();
	}

	// Converts the next countAdd records into list rows by setting matching public fields via reflection
	public void XMLToObject(SMDataSet smDataSet) throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException,
			InstantiationException {
		if (smDataSet != null) {
			records2 = smDataSet.records;
			// loopCount is where this page starts, and count becomes its exclusive end, clamped to
			// the total. With 45 records the pages cover 0–19, 20–39, then 40–44, and later calls
			// convert nothing.
			int loopCount = count;
			count = count + countAdd;
			if (count >= records2.getLength()) {
				count = records2.getLength();
			}
			for (int i = loopCount; i < this.count; i++) {
				SMNode record = records2.getItem(i);
				Class<?> clazz = smDataSet.dataClass;
				// The data class needs a public no-argument constructor, or getConstructor throws
				// NoSuchMethodException to the caller.
				Constructor<?> ctor = clazz.getConstructor();
				Object object = ctor.newInstance(new Object[] {});
				Class<?> targetClass = object.getClass();

				Field[] fields = targetClass.getFields();
				for (int y = 0; y < record.getLength(); y++) {
					SMNode element = record.getItem(y);
					String nodeName = record.getNodeName();
					String text = element.getNodeText();
					// Each child element's text goes into the public field of the same name, and
					// elements without a matching field are ignored. The value is always a String,
					// so a field of another type raises IllegalArgumentException, which is printed
					// and skipped.
					for (Field field : fields) {
						if (field.getName().equals(element.getNodeName())) {
							try {
								field.set(object, text);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// SMData then reads the filled object by field name, and the listed columns are
				// copied into a HastaModel row.
				SMData smData = new SMData(object);
				HastaModel smDataObject = new HastaModel();
				smDataObject.ADSOYAD = smData.getString("ADSOYAD");
				smDataObject.SALONADI = smData.getString("SALONADI");
				smDataObject.SERVISAD = smData.getString("SERVISAD");
				smDataObject.TARIH = smData.getString("TARIH");
				smDataObject.HZ_AD = smData.getString("HZ_AD");
				smDataObject.DOKTORAD = smData.getString("DOKTORAD");
				smDataObject.DOKTORKEY = smData.getString("DOKTORKEY");
				smDataObject.DOLAYKEY = smData.getString("DOLAYKEY");
				smDataObject.FS_KEY = smData.getString("FS_KEY");
				smDataObject.HS_KEY = smData.getString("HS_KEY");
				smDataObject.HZ_KEY = smData.getString("HZ_KEY");
				smDataObject.KULLANICIDOKKEY = smData.getString("KULLANICIDOKKEY");
				smDataObject.PI_KEY = smData.getString("PI_KEY");
				smDataObject.SABLONTUR = smData.getString("SABLONTUR");
				smDataObject.TEKNIK = smData.getString("TEKNIK");
				smDataObject.UZMAN = smData.getString("UZMAN");
				hastaListeModels.add(smDataObject);
			}
			// The shown rows are rebuilt once per page, not once per row, through the search box's
			// filter, so a new page keeps the typed filter.
			risHastaListeAdapter.filter(((EditText) findViewById(R.id.search_edt)).getText().toString());
		} else {
			Toast.makeText(this, getResources().getString(R.string.bir_hata_olustu), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes an Activity by default; the explicit finish closes
		// this screen either way.
		super.onBackPressed();
		HastaAnaEkran.this.finish();
	}
}
