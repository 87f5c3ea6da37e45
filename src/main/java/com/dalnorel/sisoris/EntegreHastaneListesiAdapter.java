package com.dalnorel.sisoris;

import android.app.Activity;
import android.content.Context;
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
	private List<EntegreHastaneModel> items;
	private int resourid;

	public EntegreHastaneListesiAdapter(Activity act, int textViewResourceId, List<EntegreHastaneModel> objects) {
		super(act.getApplicationContext(), textViewResourceId);
		resourid = textViewResourceId;
		activity = act;
		items = objects;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public EntegreHastaneModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourid, null);
		}

		final EntegreHastaneModel object = items.get(position);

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
