package com.dalnorel.sisoris.model;

import com.dalnorel.android.components.SMData;
import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.sisoris.parametre.RISParKBSReturn;
import com.dalnorel.sisoris.parametre.RISParKBSSorgu;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the kurum (24), birim (875) or salon (841) pick list.
 */
public class KurumSalaonBirimModel {
	public String adi, kod, key;

	/**
	 * Queries the list of that type and waits for it, so it must run off the main thread. A failed
	 * query gives an empty list.
	 */
	public static List<KurumSalaonBirimModel> getModels(int type) {
		SMDataSet dataSet = new SMDataSet(RISParKBSSorgu.class, "kartara.do");
		dataSet.setValue("TYPE", String.valueOf(type));
		String[] alanlar = type == 24 ? new String[] { "KURUMAD", "KURUMKOD", "KR_KEY" }
				: type == 875 ? new String[] { "HASTANEAD", "HASTANEKOD", "HH_KEY" }
				: new String[] { "SALONADI", "SALONNO", "SL_KEY" };
		SMDataSet sonuc = new SMDataSet(RISParKBSReturn.class, "");
		dataSet.setResultDset(sonuc);
		dataSet.locate();
		List<KurumSalaonBirimModel> models = new ArrayList<KurumSalaonBirimModel>();
		if (!dataSet.isHata()) {
			for (int i = 0; i < sonuc.getRecordCount(); i++) {
				SMData row = sonuc.getElement(i);
				KurumSalaonBirimModel model = new KurumSalaonBirimModel();
				model.adi = row.getString(alanlar[0]);
				model.kod = row.getString(alanlar[1]);
				model.key = row.getString(alanlar[2]);
				models.add(model);
			}
		}
		return models;
	}
}
