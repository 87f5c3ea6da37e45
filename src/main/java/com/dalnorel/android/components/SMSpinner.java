/*
 * Binds an Android Spinner to one field of the active record in an SMDataSet: it selects the item
 * matching the stored value and writes the chosen item back into the record. The array given to
 * setSpinnerItem serves as the lookup list. findSpinnerItem maps text to a position, and doChange
 * maps the selected position back to text, so the array must hold the same items in the same order
 * as the adapter set by setSpinnerValue. Once setDatafield registers this object as the selection
 * listener, each selection runs doChange, which writes the item into the record object by
 * reflection.
 */
package com.dalnorel.android.components;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class SMSpinner implements AdapterView.OnItemSelectedListener {
public Spinner component=null;
private String itemArray[];
public Integer position;
private SMDataSet dataset;
private Activity owner=null;
public AdapterView.OnItemSelectedListener listener=null;
private String dataField="";
/**
 * Object of the active record; doChange reloads it from the dataset on every run.
 */
private Object obj=null;
	/**
	 * Finds an existing Spinner in the activity's layout. The activity is also the context for the
	 * adapter and for messages.
	 */
	public SMSpinner(Activity frm,int id) {
		component=(Spinner)frm.findViewById(id);
		this.owner=frm;
	}
	/**
	 * Girilen degeri attach yapilan Spinner a atar. 
	 * @param nameField
	 */
	public void setSpinnerValue(String[] nameField){
		// Each call replaces the whole adapter. With a single layout resource, the dropdown item
		// layout is used for both the closed view and the list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(owner,
				android.R.layout.simple_spinner_dropdown_item, nameField);
		component.setAdapter(adapter);
	}
	/**
	 * Dataset deki bulunan field degerini attach edilmis Spinner a atar.
	 * @param ds
	 * @param fld
	 */
	public void geSpinnertValue(SMDataSet ds,String fld){
		// An empty field name selects the first item without reading the dataset. Otherwise the
		// field's value in the active record is looked up in itemArray.
		if (fld.equals("")) component.setSelection(0);
		else{
			int selectId=-1;
			String getValue=ds.getString(fld);
			selectId = findSpinnerItem(getValue);
			component.setSelection(selectId);
		}
	}
	/**
	 * Spinner a secili gelecek item degerini verir.
	 * @param itemName
	 */
	public void setSelectedItem(String itemName){
		int selectId=-1;
		selectId = findSpinnerItem(itemName);
		// A name missing from itemArray leaves the current selection unchanged.
		if(selectId>=0)component.setSelection(selectId);
	}
	/**
	 * Gelen Datasete bagla. 
	 * @param ds
	 * @param fld
	 */
	public void setDatafield(SMDataSet ds, String fld){	
		if (ds!= null) {
			dataset = ds;
			dataField=fld;
			// An empty dataset is reset first. The listener is attached only if the dataset then
			// has records, so a dataset that stays empty leaves selections unbound.
			if(ds.getRecordCount().intValue() <= 0) {
				dataset.reset();
			}
			if(ds.getRecordCount().intValue() > 0) {
				obj=dataset.getActiveElement().getObject();
				component.setOnItemSelectedListener(this);
			}
		}else BilgiMesaj.show(owner, "SMSpinner'a Dataset atanamad\u0131!");
	}
	/**
	 * Gecici Itemlar olusturur daha sonra acilmasi icin.
	 * @param item
	 */
	public int setSpinnerItem(String[] item){
		itemArray=item;
		return item.length;
	}
	/**
	 * Gecici acdigin item larda degeri bulamak icin.
	 * @param name
	 */
	private int findSpinnerItem(String name){
		// Exact, case-sensitive linear search that returns the first matching index, or -1.
		// itemArray must already have been set by setSpinnerItem.
		int ret=-1;
		for (int i = 0; i < itemArray.length; i++) {
			if(itemArray[i].equals(name)) return i;
		}
		return ret;
	}

	private void doChange() {
		// Each guard returns silently when there is no dataset, no records, no active record, or
		// no selection (position -1).
		if (this.dataset == null) return;
		if (this.dataset.getRecordCount()<=0)return;
		if (this.dataset.getActiveElement()==null) return;
		if (component.getSelectedItemPosition() < 0) return;
		obj = this.dataset.getActiveElement().getObject();
		String getText=itemArray[component.getSelectedItemPosition()];
		Field field = null;
		Class   cls = obj.getClass();
		try {
			// getField finds only public fields, including inherited ones. A missing field is
			// printed and the write is skipped.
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
				// The dataset's doChange runs only when the new text differs from the stored text,
				// and it runs before the field is written.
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
			   // Non-numeric item text leaves the value at 0: item "12" writes 12, while "abc"
			   // writes 0.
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
		}
	}
	@Override
	 /**
	  * Item select edildiginde eski degerle kontrol edip degismisse update eder
	  */
	public void onItemSelected(AdapterView<?> pos, View view, int l, long id) {
		doChange();
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Runs the same write-back, but with nothing selected the position guard returns before
		// anything changes.
		doChange();
	}
	
	/**
	 * Only maps 0 to the platform dropdown item layout and returns any other value unchanged;
	 * nothing is applied to the spinner.
	 */
	public int setSpinnerStyle(int st){
		if(st==0) st=android.R.layout.simple_spinner_dropdown_item;
		return st;
	}
}
