/*
 * Fills one row per visit: getView reuses the recycled row or inflates the layout passed to the
 * constructor, writes four fields of the item at that position into its TextViews, and sets a
 * click listener that starts EntegreHastanelerListesiDetay with that item as the serializable
 * "hastane" extra. The held activity serves both for inflating and for starting the next screen.
 */
package com.dalnorel.sisoris;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnorel.sisoris.model.EntegreHastaneModel;

import java.util.List;

/**
 * Rows of the patient's visits at other hospitals. A tapped row opens that visit's tests.
 */
public class EntegreHastaneListesiAdapter extends ArrayAdapter<EntegreHastaneModel> {
	private Activity activity;
	private int resourid;

	public EntegreHastaneListesiAdapter(Activity act, int textViewResourceId, List<EntegreHastaneModel> objects) {
		super(act, textViewResourceId, objects);
		resourid = textViewResourceId;
		activity = act;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A recycled row still shows an earlier item, so the texts and the listener are set again
		// on every call, not only after inflating.
		if (convertView == null) {
			rowView = LayoutInflater.from(activity).inflate(resourid, null);
		}

		final EntegreHastaneModel object = getItem(position);

		((TextView) rowView.findViewById(R.id.hastane_adi)).setText(object.HASTANEAD);
		((TextView) rowView.findViewById(R.id.giris_tarihi)).setText(object.GIRTARIH);
		((TextView) rowView.findViewById(R.id.doktor)).setText(object.ADOKTOR);
		((TextView) rowView.findViewById(R.id.poliklinik)).setText(object.POLIKLINIK);

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detayIntent = new Intent(activity, EntegreHastanelerListesiDetay.class);
				detayIntent.putExtra("hastane", object);
				activity.startActivity(detayIntent);
			}
		});

		return rowView;
	}
}
