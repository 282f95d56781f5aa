/*
 * Edits one stored waypoint. onCreate creates a DBAdapter, opens it, gets the item for the NWPT
 * extra, fills its buffer with load and shows its committed values. lee_controles copies the
 * fields into the buffer, and the spinner listener writes b_TIPO. salva commits the buffer with
 * save and passes the item to updateWpt. On back, a dialog offers to save only when the buffer
 * differs from the committed values. The adapter is closed on cancel, on either dialog answer and
 * in onDestroy.
 */
package com.DrabeTec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class edit_wpt extends Activity {
	private WptItem wptItem;
    private DBAdapter wptDBAdapter;
    private int nwpt;
    final EditText[] edittext = new EditText[10];
    protected String mSelection;
	protected int mPos;
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    // Read before super.onCreate; without an NWPT extra, getInt returns 0.
	    Bundle extras = getIntent().getExtras(); 
	    nwpt = extras.getInt("NWPT");
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.edit_wpt);
	    this.setTitle(getString(R.string.waypoints_db));

        Log.i("->QRouting" ," ************** edit_wpt I *************** ");
        wptDBAdapter = new DBAdapter(this);    // abre DB    
        wptDBAdapter.open();
        wptItem = wptDBAdapter.getWptItem(nwpt); 
		edittext[0] = (EditText) findViewById(R.id.edest1);
		edittext[2] = (EditText) findViewById(R.id.edest3);
		edittext[3] = (EditText) findViewById(R.id.edest4);
		edittext[4] = (EditText) findViewById(R.id.edest5);
		edittext[5] = (EditText) findViewById(R.id.edest6);
		edittext[6] = (EditText) findViewById(R.id.edest7);
		edittext[7] = (EditText) findViewById(R.id.edest8);
		edittext[8] = (EditText) findViewById(R.id.edest9);
		edittext[9] = (EditText) findViewById(R.id.edest10);
        // Filling the buffer first means an untouched form compares equal, so back without edits
        // asks nothing.
        wptItem.load();
        Log.i("->QRouting" ," ************** edit_wpt II *************** ");
		edittext[2].setText(wptItem.WPT); 
		edittext[0].setText(wptItem.DESCRIP);
		edittext[3].setText(wptItem.AUX1);
		edittext[4].setText(wptItem.AUX2);
		edittext[5].setText(wptItem.AUX3);
		// Latitude and longitude are shown as plain double text and read back with tipo 999, so no
		// unit is applied.
		edittext[6].setText(wptItem.LAT+"");
		edittext[7].setText(wptItem.LON+"");
		// VARMAG and ALT are stored in base units and shown converted. lee_controles converts them
		// back and keeps the stored value when the shown text is unchanged.
		edittext[8].setText(Tapp.cambia_ud(wptItem.VARMAG, Tapp.UD_DEGREES, false));
		edittext[9].setText(Tapp.cambia_ud(wptItem.ALT, Tapp.UD_ALTITUDE, false));
		TextView t_text = (TextView)findViewById(R.id.est10);
		t_text.setText(getString(R.string.altitude)+": ("+Tapp.ud_texto[Tapp.UD_ALTITUDE]+")"); 
		// The description field is hidden but still read by lee_controles, so its loaded text is
		// written back unchanged.
		edittext[0].setVisibility(View.GONE);
		
		
		
	    Button button_ok = (Button) findViewById(R.id.aceptar);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// OK saves but does not finish the screen.
            	salva();
            }
        });
	    Button button_cancel = (Button) findViewById(R.id.cancelar);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	wptDBAdapter.close();
            	setResult(RESULT_CANCELED);
                finish();
            }
        }); 
	    Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.tipo_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener()); 
        // TIPO counts from 1 while spinner positions count from 0; the listener adds the 1 back.
        spinner.setSelection(wptItem.TIPO-1);
        

	  }
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean lsuper;
		lsuper = true;
		// When the buffer differs, back is consumed and the dialog decides how the screen ends.
		// Otherwise RESULT_FIRST_USER is set and the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			lee_controles();
			if (wptItem.modified()){
				lsuper = false;
			    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            switch (which){
			            case DialogInterface.BUTTON_POSITIVE:
							salva();
			            	wptDBAdapter.close();
			            	// A save reports RESULT_FIRST_USER, the same as leaving without
			            	// changes, while No reports RESULT_CANCELED.
			            	setResult(RESULT_FIRST_USER);
			                finish();
			                break;
			            case DialogInterface.BUTTON_NEGATIVE:
			            	wptDBAdapter.close();
			            	setResult(RESULT_CANCELED);
			                finish();
			                break;
			            }
			        }
			    };
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage("\u00bfGuardar cambios?").setPositiveButton("S\u00ed", dialogClickListener)
			        .setNegativeButton("No", dialogClickListener).show();
			} else 
            	setResult(RESULT_FIRST_USER);
		}
		return lsuper ? super.onKeyDown(keyCode, event) : true;
	}
	private void lee_controles(){
		// Typed text is uppercased, so lowercase input matching an uppercase WPT does not count as
		// a change.
		wptItem.b_WPT = edittext[2].getText().toString().toUpperCase();
		wptItem.b_DESCRIP = edittext[0].getText().toString();
		wptItem.b_AUX1 = edittext[3].getText().toString();
		wptItem.b_AUX2 = edittext[4].getText().toString();
		wptItem.b_AUX3 = edittext[5].getText().toString();
		wptItem.b_LAT = Tapp.vuelve_ud(edittext[6], 999, wptItem.LAT);
		wptItem.b_LON = Tapp.vuelve_ud(edittext[7], 999, wptItem.LON);
		wptItem.b_VARMAG = Tapp.vuelve_ud(edittext[8], Tapp.UD_DEGREES, wptItem.VARMAG);
		wptItem.b_ALT = Tapp.vuelve_ud(edittext[9], Tapp.UD_ALTITUDE, wptItem.ALT);
	}
	private void salva(){
		lee_controles();
        wptItem.save();
        Toast.makeText(this, "Cambios guardados", Toast.LENGTH_SHORT).show();
        wptDBAdapter.updateWpt(nwpt, wptItem);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only refreshes the buffer. Nothing is put into outState, so a recreated screen reloads
		// the row in onCreate.
		lee_controles();
	    super.onSaveInstanceState(outState);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the buffer current when the screen leaves the foreground; nothing is written to
		// the database here.
		lee_controles();
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        wptDBAdapter.close();
	}
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			wptItem.b_TIPO = pos+1;
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}
    }
}
