/*
 * Backs a patient list view: each row shows name, examination, service, room and date from a
 * HastaModel, and tapping a row opens HastaRaporEkran with that record. Two lists split the work.
 * originalList holds the rows currently on screen and drives getCount, getItem and getView.
 * filteredList is the full source that both filter and the Filter from getFilter read to rebuild
 * originalList. Both search paths match case-insensitively on ADSOYAD and end with
 * notifyDataSetChanged so the view redraws.
 */
package com.dalnorel.sisoris;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalnorel.sisoris.model.HastaModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows patient rows. The list passed in holds every row loaded so far, and filter rebuilds the
 * shown rows from it without changing it.
 */
public class HastaListeAdapter extends ArrayAdapter<HastaModel> {

    private Activity activity;
    private int resourid;
    /**
     * Rows on screen; it starts as a copy of the constructor's list and is cleared and refilled by
     * each search.
     */
    private List<HastaModel> originalList;
    private ArrayList<HastaModel> filteredList;

    public HastaListeAdapter(Activity activity, int textViewResourceId,List<HastaModel> list) {
        // The ArrayAdapter base is given no items, so its own storage stays empty and the
        // overrides below supply count, items and views from originalList. The list passed in must
        // be an ArrayList, or the cast into filteredList throws ClassCastException.
        super(activity.getApplicationContext(), textViewResourceId);
        resourid = textViewResourceId;
        this.activity = activity;
        this.originalList = new ArrayList<HastaModel>(list);
        // filteredList is the caller's list itself, so rows the caller adds page by page are
        // there for the next filter call.
        filteredList = (ArrayList<HastaModel>) list;
    }

    public int getCount() {
        return originalList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public HastaModel getItem(int position) {
        return originalList.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater vi = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; a recycled convertView skips this and only has its texts
            // and click listener replaced below.
            convertView = vi.inflate(resourid,null );
        }

        // Read from originalList, so position indexes the filtered rows, not the full list.
        final HastaModel deger = originalList.get(position);

        final TextView h_txt_adi_soyadi = (TextView)convertView.findViewById( R.id.h_txt_adi_soyadi);
        TextView h_txt_tetkik = (TextView) convertView.findViewById( R.id.h_txt_tetkik);
        TextView h_txt_servis = (TextView) convertView.findViewById( R.id.h_txt_servis);
        TextView h_txt_salon = (TextView) convertView.findViewById( R.id.h_txt_salon);
        TextView h_txt_tarih = (TextView) convertView.findViewById( R.id.h_txt_tarih);

        h_txt_adi_soyadi.setText(deger.ADSOYAD);
        h_txt_tetkik.setText(deger.HZ_AD);
        h_txt_servis.setText(deger.SERVISAD);
        h_txt_salon.setText(deger.SALONADI);
        h_txt_tarih.setText(deger.TARIH);


        // Rapor sayfasına geçiş..
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), HastaRaporEkran.class);
                // Passing the model as an extra requires HastaModel to be Serializable or
                // Parcelable.
                intent.putExtra("hasta", deger);
                // The view's context comes from the application context given to the adapter, and
                // starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });
        return convertView;
    }
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Example: with names "ABC" and "XYZ" and text "b", the list is cleared and only ABC is
        // added back, since "abc" contains "b". Empty text restores every row of filteredList.
        originalList.clear();
        if(charText.length()==0) {
            originalList.addAll(filteredList);
            notifyDataSetChanged();
        } else
        {
            List<HastaModel> liste = filteredList;
            for(HastaModel deger : liste) {
                if(deger.ADSOYAD.toLowerCase(Locale.getDefault()).contains(charText))
                {
                    originalList.add(deger);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter()
    {
        Filter filter = new Filter()
        {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                originalList.clear();
                // results.values is the ArrayList built in performFiltering, so this cast holds.
                originalList.addAll((ArrayList<HastaModel>) results.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // Filter runs this on a worker thread, and it only builds a new list; originalList
                // is changed only in publishResults on the UI thread.
                FilterResults filterResults = new  FilterResults();
                ArrayList<HastaModel> results =   new ArrayList<HastaModel>();

                    // A null constraint throws here. An empty one matches every row, because every
                    // string contains the empty string.
                    String filterString =constraint.toString().toLowerCase();

                    String filterableString;
                    for (int i = 0; i < filteredList.size(); i++)
                    {
                        filterableString = filteredList.get(i).ADSOYAD;
                        if (filterableString.toLowerCase(Locale.getDefault()).contains(filterString))
                        {
                            results.add(filteredList.get(i));
                        }

                    }
                filterResults.count = results.size();
                filterResults.values = results;
                return filterResults;
            }
        };
    return filter;
    }
}
