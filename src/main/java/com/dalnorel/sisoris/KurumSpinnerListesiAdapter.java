/*
 * Feeds an institution picker whose rows each show a Kurum's license name. Tapping a row sets
 * Login.kurumBtn's text and closes Login's dialog. It then writes that institution's HBYS URL,
 * license and PACS URL into Login.ayarlar, calls update, and calls SMConfig.loadServer.
 * arraylistKurum is the caller's list and is what the picker shows. arraylist is a private
 * snapshot taken at construction, and filter refills arraylistKurum from it.
 */
package com.dalnorel.sisoris;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.android.components.Kurum;
import com.dalnorel.android.components.SMConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KurumSpinnerListesiAdapter extends BaseAdapter{

	private Context mContext;
	LayoutInflater inflater;
	public List<Kurum> arraylistKurum = null;
	/**
	 * Entries added to the caller's list after construction are not in this snapshot, so the next
	 * filter call drops them.
	 */
	private ArrayList<Kurum> arraylist;
	public static String deger = "";

	public KurumSpinnerListesiAdapter(Context context, List<Kurum> kurumarraylist) {

		mContext = context;
		this.arraylistKurum = kurumarraylist;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<Kurum>();
		this.arraylist.addAll(kurumarraylist);
		
	}

	/**
	 * Kept in the view's tag so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		TextView txtRIS_kurum_ad;
	}



	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.kurumlarspinner, null);
			holder.txtRIS_kurum_ad = (TextView) view.findViewById(R.id.text);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.txtRIS_kurum_ad.setText(arraylistKurum.get(position).getLisans());
		view.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// getItem reads arraylistKurum when the row is tapped, so position refers to the
				// filtered rows.
				Login.kurumBtn.setText(getItem(position).getLisans());
				Login.alertKurumD.dismiss();

				Login.ayarlar.addAyar("hizmet_sunucusu", "string",  getItem(position).getHbysurl());
				Login.ayarlar.addAyar("hizmet_lisans", "string",  getItem(position).getLisans());
				Login.ayarlar.addAyar("pacs_sunucusu",  "string", getItem(position).getPacsurl() );

				Login.ayarlar.update();
				SMConfig.loadServer();

				Log.v(getItem(position).getHbysurl(),getItem(position).getPacsurl());

			}
		});
		
		return view;
	}

	@Override
	public int getCount() {
		return arraylistKurum.size();
	}

	@Override
	public Kurum getItem(int position) {
		return arraylistKurum.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// SPINNER aranabilir arama metodu
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		// Clears the caller's own list in place. Empty text restores every snapshot entry;
		// otherwise only entries whose license name contains the text, ignoring case, are kept,
		// e.g. "ank" keeps "ANKARA".
		arraylistKurum.clear();
		if (charText.length() == 0) {
			arraylistKurum.addAll(arraylist);
			notifyDataSetChanged();
		} else {
			for (Kurum wp : arraylist) {
				if (wp.getLisans().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					arraylistKurum.add(wp);
				}
			}
			notifyDataSetChanged();

		}
	}

}
