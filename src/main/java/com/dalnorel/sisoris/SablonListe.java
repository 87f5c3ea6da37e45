/*
 * Adapter that lists report templates and loads the chosen one into the report editor. The
 * constructor keeps the caller's list as the displayed rows and copies it once as the full set,
 * and filter rebuilds the displayed rows from that copy. On a row click, getView's listener calls
 * getRISSablon with the row's RP_KEY, which writes the fetched template into
 * HastaRaporEkran.raporEdt, then closes HastaRaporEkran.myalertDialog; both static fields must be
 * set before a row is clicked.
 */
package com.dalnorel.sisoris;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.android.components.Base64Coder;
import com.dalnorel.android.components.SMDataSet;
import com.dalnorel.android.components.SMSorgu;
import com.dalnorel.android.components.SorguResult;
import com.dalnorel.sisoris.parametre.RISParSablonReturn;
import com.dalnorel.sisoris.parametre.RISParSablonSorgu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SablonListe extends BaseAdapter{

    Context mContext;
    LayoutInflater inflater;
    /**
     * Displayed rows, the very list the caller passed, so filtering changes the caller's list as
     * well.
     */
    public List<RISParSablonReturn> arraylistSablon = null;
    /**
     * Full set copied in the constructor; rows added to the caller's list later are never seen by
     * filter.
     */
    public ArrayList<RISParSablonReturn> arraylistt;
    public String sec;
    public SablonListe (Context context, List<RISParSablonReturn> arraylistSablon) {
        mContext = context;
        this.arraylistSablon = arraylistSablon;
        inflater = LayoutInflater.from (mContext);
        this.arraylistt = new ArrayList<>();
        this.arraylistt.addAll(arraylistSablon);
    }


    public class ViewHolder{
        TextView txtRIS_ad;
        TextView xtRIS_no;
        TextView txtRIS_doktorad;
    }

    public void getRISSablon(String rpKey){

                SMDataSet GRBilgi = new SMDataSet(RISParSablonSorgu.class, "SablonService.do");
                SMDataSet GRBilgiR = new SMDataSet(RISParSablonReturn.class, "");

                        final String yrpKey = rpKey;

                        // Sends rp_key and base64 "1" through the "SablonAc" method of
                        // "SablonService.do"; only the first returned record is read.
                        new SMSorgu(GRBilgi, GRBilgiR, new SorguResult() {

                            @Override
                            public void onResultExecution(SMDataSet resultDataSet) {

                                sec = resultDataSet.getElement(0).getString("secimler");

                                // An empty value leaves the editor untouched; otherwise its text
                                // is replaced with the rendered HTML, and LinkMovementMethod makes
                                // the links in it clickable.
                                if(!sec.equals("")){
                                    HastaRaporEkran.raporEdt.setText("");

                                    // the template body arrives Base64-encoded HTML
                                    String decoded = Base64Coder.decodeString(sec);

                                    HastaRaporEkran.raporEdt.setText(Html.fromHtml(decoded));

                                            HastaRaporEkran.raporEdt.setMovementMethod(LinkMovementMethod.getInstance());
                                            boolean te = HastaRaporEkran.raporEdt.isEnabled();
                                    HastaRaporEkran.raporEdt.endBatchEdit();
                                }


                            }

                            @Override
                            public void onBeforeExecution(Activity a, SMDataSet sorguDataSet) {
                                sorguDataSet.setValue("rp_key",yrpKey);
                                sorguDataSet.setValue("base64","1");

                            }
                        }).callMethod("SablonAc");

            }


    @Override
    public int getCount() { // total number of elements in the list
        return this.arraylistSablon.size();
    }


    @Override
    public RISParSablonReturn getItem(int position) {
        return arraylistSablon.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Inflates only when there is no view to reuse; the three TextViews are cached in a
        // ViewHolder on the tag so recycled rows skip the lookups.
        if (convertView == null){

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.rissablon_list, null);
            holder.txtRIS_ad = (TextView)convertView.findViewById(R.id.txtRIS_sablon_ad);
            holder.xtRIS_no = (TextView)convertView.findViewById(R.id.txtRIS_sablon_no);

            holder.txtRIS_doktorad = (TextView)convertView.findViewById(R.id.txtRIS_sablon_doktorad);
            convertView.setTag(holder);
        }

        else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtRIS_ad.setText(arraylistSablon.get(position).AD);
        holder.txtRIS_doktorad.setText(arraylistSablon.get(position).KAYITEDEN);
        holder.xtRIS_no.setText(arraylistSablon.get(position).TUR);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // A row with an empty RP_KEY fetches nothing, but the dialog is dismissed either
                // way.
                if(!getItem(position).RP_KEY.equals("")){
                    getRISSablon(getItem(position).RP_KEY);
                }

                HastaRaporEkran.myalertDialog.dismiss();
            }
        });

        return convertView;
    }

    /**
     * Matches on AD only, ignoring case in the device locale: given "Chest CT" and "Knee MR", the
     * text "ct" leaves one row, and empty text restores both; notifyDataSetChanged then redraws
     * every list bound to this adapter.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arraylistSablon.clear();
        if (charText.length() == 0) {
            arraylistSablon.addAll(arraylistt);
        } else {
            for (RISParSablonReturn wp : arraylistt) {
                if (wp.AD.toLowerCase(Locale.getDefault()).contains(
                        charText)) {
                    arraylistSablon.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }


}
