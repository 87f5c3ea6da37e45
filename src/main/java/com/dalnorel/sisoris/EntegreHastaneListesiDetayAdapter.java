/*
 * Binds each examination record to a list row showing its TETKIKADI and SALONADI, with the PACS
 * icon visible only when HST_KEY is nonzero. Tapping a row shows a toast when HST_KEY is 0.
 * Otherwise it opens PacsWebView with that record's HST_KEY and TETKIKADI and the one webPascsUrl
 * shared by every row.
 */
package com.dalnorel.sisoris;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.sisoris.model.EntegreHastaneModel;

import java.util.List;

public class EntegreHastaneListesiDetayAdapter extends ArrayAdapter<EntegreHastaneModel> {
	private Activity activity;
	private List<EntegreHastaneModel> items;
	private int resourid;
	private String webPascsUrl;

	/**
	 * The list is not handed to the ArrayAdapter superclass, so getCount and getItem are
	 * overridden to read items directly; webPascsUrl is a single value used for all rows.
	 */
	public EntegreHastaneListesiDetayAdapter(Activity act, int textViewResourceId, List<EntegreHastaneModel> objects, String webPascsUrl) {
		super(act.getApplicationContext(), textViewResourceId);
		resourid = textViewResourceId;
		activity = act;
		items = objects;
		this.webPascsUrl = webPascsUrl;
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
		// A new view is inflated only when no recycled row is given; a reused row still holds its
		// old texts and icon state, so every field and the icon visibility are set again below.
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourid, null);
		}

		final EntegreHastaneModel object = items.get(position);

		TextView adiText = (TextView) rowView.findViewById(R.id.adi);
		TextView salonText = (TextView) rowView.findViewById(R.id.salon);
		ImageView pacsImg = (ImageView) rowView.findViewById(R.id.pacs_img);

		adiText.setText(object.TETKIKADI);
		salonText.setText(object.SALONADI);
        if (object.HST_KEY == 0) {
            pacsImg.setVisibility(View.GONE);
        } else {
            pacsImg.setVisibility(View.VISIBLE);
        }

		// A fresh listener is attached on each bind, so a recycled row opens the record now at
		// this position rather than the one it showed before.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (object.HST_KEY == 0) {
					Toast.makeText(activity, "Pacs Görüntüsü Bulunmuyor.", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, R.string.h_pacs_a_lacak_, Toast.LENGTH_SHORT).show();
					Intent pacsIntent = new Intent(activity, PacsWebView.class);
					// HST_KEY goes out as a String extra, so the receiving activity reads it with
					// getStringExtra.
					pacsIntent.putExtra("HST_KEY", String.valueOf(object.HST_KEY));
					pacsIntent.putExtra("TETKIKADI", object.TETKIKADI);
					pacsIntent.putExtra("webPascsUrl", webPascsUrl);
					activity.startActivity(pacsIntent);
				}
			}
		});

		return rowView;
	}

}
