/*
 * Two-way binding between a TextView and one field of an SMDataSet's active record. The setText
 * overloads and setMultiText put text on screen and then call doChange; losing focus calls it too.
 * doChange reads the view's text and finds the public field named by dataField on the record
 * object by reflection. It converts the text to String, int/Integer or Date before storing it, and
 * tells the dataset about a change only when the stored value differs.
 */
package com.dalnorel.android.components;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SMText extends SMBaseComponent implements TextWatcher, View.OnFocusChangeListener  {
	private SMDataSet dataset = null;
	private String dataField = "";
	private Object obj = null;
	public TextView component = null;
	private Activity owner = null;
	private int maxLength = 0;
	
	/**
	 * Creates a detached TextView from the application context instead of finding one in a layout.
	 */
	public SMText(Activity frm) {
		component = new TextView(frm.getApplicationContext());
		owner = frm;
	}
	
	public SMText(Activity frm,int id) {
		component=(TextView)frm.findViewById(id);
		owner = frm;
	}
	
	/**
	 * TextView yi Dataset fiedla baglar. 
	 * @param ds
	 * @param field
	 */
	public void setDataField(SMDataSet ds, String field) {
		if (ds!= null) {
			dataset = ds;
			dataField=field;
			// An empty dataset is reset, and the listeners are attached only if it then has
			// records. Without them, losing focus writes nothing back.
			if(ds.getRecordCount().intValue() <= 0) {
				dataset.reset();
			}
			if(ds.getRecordCount().intValue() > 0) {
				obj=dataset.getActiveElement().getObject();
				component.addTextChangedListener(this);
				component.setOnFocusChangeListener(this);
			}
		}else BilgiMesaj.show(owner, "SMText'e Dataset atanamad\u0131!");
	}
	
	/**
	 * TextView den gelen eski degeri dondurur. 
	 */
	public String getText(){
		String ret="";
		ret=component.getText().toString();
		return ret;
	}
	
	/**
	 * Dosyayi acinca Dataset den gelen degeri TextView a atar. 
	 * @param getValue
	 */
	public void setText(String getValue){
		// An empty string is ignored, so this overload cannot clear the view. Any other text is
		// written to the record immediately.
		if (!getValue.equals("")){
			component.setText(getValue);
			doChange();
		}
	}
	
	public void setText(StringBuilder str){
		component.setText(str);
		doChange();
	}
	
	public void setMaxLength(int length){
		this.maxLength=length;
	}
	
	public int getMaxLength(){
		return this.maxLength;
	}
	
	/**
	 * Dosyayi acinca Dataset den gelen tarih degerini TextView a atar.
	 * @param date
	 */
	public void setText(Date date){
		// The text comes from SMDateEdit.dateDisplay, but doChange parses with dd/MM/yyyy. A Date
		// field gets a real value only when the two forms agree; otherwise it is set to null.
		SMDateEdit dt = new SMDateEdit();
		dt.setDate(date);
		component.setText(dt.dateDisplay());
		doChange();
	}
	public void setVisible(Integer status){
		// Takes a View visibility constant such as View.GONE, unboxed from the Integer.
		component.setVisibility(status);
	}
	
	/**
	 * Dataset da ki Fieldin degerlerini textview a atar
	 * @param ds
	 * @param field
	 */
	public void setMultiText(SMDataSet ds,String field){
		// Joins the field of every record, with a newline after each: records "a" and "b" give
		// "a\nb\n", and no records give "". doChange then writes the joined text into the active
		// record's field.
		int count=ds.getRecordCount();
		String getValue="";
		if (count>0){
			for (int i=0;i<ds.getRecordCount();i++)getValue+=ds.getElement(i).getString(field)+"\n";
		}
		component.setText(getValue);
		doChange();
	}
	
	private void doChange() {
		if (this.dataset == null) return;
		if (this.dataset.getRecordCount()<=0)return;
		if (this.dataset.getActiveElement()==null) return;
		obj = this.dataset.getActiveElement().getObject();
		String getText=component.getText().toString();
		Field field = null;
		Class   cls = obj.getClass();
		try {
			field = cls.getField(this.dataField);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		if (field == null) return;
		String type=field.getType().getName();
		if (type.equals("java.lang.String")){
			String value= dataset.getActiveElement().getString(field.getName());
			try {
				if (!value.equals(getText)) this.dataset.doChange();
				field.set(obj, getText); 
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}else if	((type.equals("java.lang.Integer"))|(type.equals("int"))){
			Integer integer = 0;
			try {
			   // Unparsable text such as "" or "4a" leaves 0, and 0 is still stored.
			   integer = Integer.parseInt(getText);
			} catch (NumberFormatException e) {
			  e.printStackTrace();
			}
			try {
				Integer value=this.dataset.getActiveElement().getInteger(field.getName());
				if (value.intValue()!=integer.intValue()) this.dataset.doChange();
				field.set(obj, integer);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}else if ((type.equals("java.util.Date"))|(type.equals("date"))){
			Date date = null;
		    DateFormat formatter ; 
		    // Parsing uses the default locale and time zone. Text that does not parse leaves date
		    // null, and null is written.
		    formatter = new SimpleDateFormat("dd/MM/yyyy");
		    try {
			   date = formatter.parse(getText);
			} catch (ParseException e) {
			  e.printStackTrace();
			}
		    try {
				Date value=this.dataset.getActiveElement().getDate(field.getName());
				// When the stored date is null, no change is reported, though the new value is
				// still written.
				if (value!=null){
					if (!value.equals(date)) this.dataset.doChange();
				}
				field.set(obj, date);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Write-back happens when focus leaves the view, not on each keystroke, because the three
		// TextWatcher callbacks are empty.
		if (!hasFocus)doChange();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
