package com.dalnorel.sisoris;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the info popup layout and adds its menu to the action bar.
 */
public class InfoPopop extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risinfo_popop);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_risinfo_popop, menu);
        
        // Returning true makes the menu appear.
        return true;
    }
    
   

}
