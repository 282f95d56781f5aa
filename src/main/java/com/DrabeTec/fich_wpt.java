/*
 * Shows the waypoints stored through DBAdapter in a list, lets the user search them by a typed
 * prefix or by text anywhere in the line, and opens the edit_wpt screen to add or change a
 * waypoint or deletes one after checks. wptCursor holds the current query, and updateArray copies
 * its rows into wptItems in the same order, so a list position can move the cursor straight to the
 * row whose _id is needed. When started with the VUELVE extra set, the screen acts as a picker:
 * choosing a row returns its _id and finishes instead of opening the editor. The search text and
 * the entry state persist across pauses in preferences, and the pending new-row id persists across
 * recreation in the instance bundle.
 */
package com.DrabeTec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/************************************************************************
 *  Pantalla con el listado de waypoints
 *
 ***********************************************************************/
public class fich_wpt  extends Activity 
{
	/**
	 * Keys for the instance-state bundle (selected row, pending new id) and for the activity's
	 * private preferences (search text, whether the entry field was active).
	 */
	private static final String SELECTED_INDEX_KEY = "SELECTED_INDEX_KEY2";
	private static final String ADDING_ITEM_KEY = "ADDING_ITEM_KEY2";
	private static final String TEXT_ENTRY_KEY = "TEXT_ENTRY_KEY2";
	private static final String NWPT_KEY = "NWPT_KEY2";
	/**
	 * Request codes for edit_wpt; onActivityResult uses them to tell the editing of a freshly
	 * inserted blank row from the editing of an existing one.
	 */
	private final static int NUEVO_WPT_REQUEST = 2;
	private final static int EDIT_WPT_REQUEST = 1;
	/**
	 * Menu item ids shared by the options and context menus; they are only compared with
	 * getItemId, so sharing the values 1 and 2 with the request codes does not matter.
	 */
	private final static int BUSCAR=1;
	private final static int IMPORTAR_WPT=2;
	private final static int SELECCIONAR=3;
	private final static int VER_DATOS=4;
	private final static int IR_ORUX=5;
	private final static int ANADIR_WPT=6;
	private final static int MODIFICAR_WPT=7;
	private final static int BORRAR_WPT=8;
	/**
	 * Set by buscarCliente and addNewItem and cleared by buscar; onPause saves it so that
	 * restoreUIState can reopen the search field on the next start.
	 */
	private boolean addingNew = false;
	/**
	 * Picker mode flag, read once from the VUELVE extra in onCreate.
	 */
	private boolean vuelve = false;
	/**
	 * True when the checkbox asks for the text anywhere in the line rather than at its start.
	 */
	private boolean filtra = false;
	/**
	 * Value returned by buscar_ult_vacio after anadir_wpt inserts a blank row; it is kept until
	 * the editor returns so that the row can be removed on cancel.
	 */
	private int nwpt=0;
	private EditText myEditText;
	private ListView myListView;

	private DBAdapter wptDBAdapter;
	private Cursor wptCursor;
	private WptItemAdapter wptItemAdapter;
	/**
	 * Backing list of wptItemAdapter; it mirrors wptCursor row for row, which is what lets list
	 * positions index the cursor.
	 */
	private ArrayList<WptItem> wptItems;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// getExtras() is dereferenced directly, so whoever starts this screen must pass an extras
		// bundle.
		vuelve = this.getIntent().getExtras().getBoolean("VUELVE");

        Log.i("->QRouting", " ************** 1 *************** " );
	    setContentView(R.layout.fich_wpt);
		myListView = (ListView) findViewById(R.id.myListView);
		myEditText = (EditText) findViewById(R.id.myEditText);
		wptItems = new ArrayList<WptItem>();
		wptItemAdapter   = new WptItemAdapter(this, R.layout.wpt_item, wptItems);
		myListView.setAdapter(wptItemAdapter);
		// Enter or D-pad center in the search field runs the search straight away, and the key is
		// consumed.
		myEditText.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(
					View v, int keyCode, KeyEvent event) 
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch (keyCode) 
					{
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						buscar();
						return true;
					}
				}
				return false;
			}
		});
		
		// On the list, D-pad center acts on the keypad-selected row the same way a tap does, and
		// the search key reopens the search field.
		myListView.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(
					View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					switch (keyCode)
					{
					case KeyEvent.KEYCODE_DPAD_CENTER:
						int RecNum = myListView.getSelectedItemPosition();
						// The list position indexes the cursor directly because updateArray keeps
						// wptItems in cursor order.
						wptCursor.moveToPosition(RecNum);
						int WptId = wptCursor.getInt(
								wptCursor.getColumnIndex("_id"));

						  if (vuelve ){
							  // The waypoint _id travels back as the result code itself, so the
							  // caller reads it from resultCode rather than from an Intent.
							  setResult(WptId);
							  wptDBAdapter.close();
							  finish();
							  return true;
						  }else{
							  modificar_wpt(WptId);
						  }
						  return true;
					case KeyEvent.KEYCODE_SEARCH:
						buscarCliente();
						return true;
					}
				}
				return false;
			}
		});

		// A tap returns the row in picker mode and otherwise opens it in the editor.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> parent, View v,
					int position, long id) {
				wptCursor.moveToPosition(position);
				int WptId = wptCursor.getInt(
						wptCursor.getColumnIndex("_id"));
				if (vuelve ){
					 setResult(WptId);
					 wptDBAdapter.close();
					 finish();
				}else{
			     	 modificar_wpt(WptId);
				}
			}
		});
		
		Button button = (Button) findViewById(R.id.go);
		button.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				buscar();
			}
		});

		final CheckBox chk  =(CheckBox) findViewById(R.id.checkbox);

        // The checkbox only switches filtra; the current list stays as it is until the next
        // search.
        chk.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v){
                if(((CheckBox)v).isChecked()) {
                         Toast.makeText(fich_wpt.this,
                                  "Se buscará el texto en toda la línea",Toast.LENGTH_SHORT).show();
                         filtra = true;
                }else{
                         Toast.makeText(fich_wpt.this,
                                 "Se buscará solo al principio de la línea",Toast.LENGTH_SHORT).show();
                         filtra = false;
                }

        }

        });
		
		// Register the context menu for the listView.
		this.registerForContextMenu(myListView);

		// Runs before the database is opened because it only touches the search field.
		restoreUIState();
		
		// abrir la BBDD
		wptDBAdapter = new DBAdapter(this);
		wptDBAdapter.open();
		// populateWpt needs the adapter opened above; buscarCliente then shows the search field
		// and the keyboard on entry.
		populateWpt();
		this.setTitle(this.getString(R.string.waypoints_db));
		buscarCliente();
	}

	
	/**
	 * Replaces wptCursor with a new query for the upper-cased text. In filtra mode an empty text
	 * leaves the list as it was, while in prefix mode an empty text is still queried; the prefix
	 * query passes a limit of 500 and getFitraCursor gets no limit argument.
	 */
	private void buscar(){
		// Obtener texto a buscar
        String buscar = myEditText.getText().toString().toUpperCase();
        myEditText.setText("");
        myEditText.clearFocus();
        // Clearing addingNew here means onPause stores false after a search, so the field is not
        // reopened by restoreUIState.
        cancelAdd();

        if (filtra){
        	if (buscar.length()!=0)
        	{
        		// The old cursor is taken out of activity management before it is closed and the
        		// new one is handed over afterwards, so the activity never requeries or closes a
        		// cursor that is already closed.
        		stopManagingCursor(wptCursor);
        		wptCursor.close();
        		wptCursor = wptDBAdapter.getFitraCursor(buscar);
        		startManagingCursor(wptCursor);
        		updateArray();
        		wptItemAdapter.notifyDataSetChanged();
        		myListView.setSelection(0);
        	}        		
        }else{
        	stopManagingCursor(wptCursor);
        	wptCursor.close();
        	wptCursor = wptDBAdapter.getSomeWptItemsCursor(buscar,500);
        	startManagingCursor(wptCursor);
            updateArray();
            wptItemAdapter.notifyDataSetChanged();
            myListView.setSelection(0);
        }
	}
	
	/**
	 * Inserts a blank waypoint first so that the editor always works on an existing row; nwpt
	 * keeps its id for removal if the editor is cancelled.
	 */
	private void anadir_wpt(){
    	WptItem newItem = new WptItem("","");
    	newItem.blank();
    	wptDBAdapter.insertWpt(newItem);
    	nwpt=wptDBAdapter.buscar_ult_vacio();
		 
 		Intent myIntent = new Intent(this, edit_wpt.class);
		Bundle bundle = new Bundle();
		bundle.putInt("NWPT",nwpt);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, NUEVO_WPT_REQUEST);
	}

	private void borrar_wpt(final int nId,final int estaba){
		DBAdapter flpDBAdapter;
		flpDBAdapter = new DBAdapter(this);
		flpDBAdapter.open();
		// A second DBAdapter is opened only for the route check and closed at the end of this
		// method.
		Cursor rcursor = flpDBAdapter.getFlpConWptCursor(nId);
		startManagingCursor(rcursor);

		// A waypoint that appears in any route is never deleted; only a notice is shown.
		if (rcursor.getCount()>0){
			AlertDialog.Builder oDlg = new AlertDialog.Builder(this);
			oDlg.setTitle("ATENCION!!");
	    	oDlg.setMessage("No se puede borrar el Waypoint\nporque aparece en alguna ruta");
	     	oDlg.create();
		   oDlg.show();
		}else{
			// Deletion happens later, in the Yes callback, through the activity's own
			// wptDBAdapter, because the local adapter is closed as soon as the dialog is shown.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	//yes button clicked 
			           //borrar el registro
			         	wptDBAdapter.removeWpt(nId);
			            wptCursor.requery();
			            updateArray();
 			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //no button clicked 
			            break;
			        }
			    }
			};
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("¿Borrar el Waypoint?")
			    .setPositiveButton("Sí", dialogClickListener)
			    .setNegativeButton("No", dialogClickListener)
			    .show();
		}
		stopManagingCursor(rcursor);
		rcursor.close();
		flpDBAdapter.close();
	}
	
	/**
	 * Passes the id under the same NWPT key as a new row; only the request code differs.
	 */
	private void modificar_wpt(final int nId){
 		Intent myIntent = new Intent(this, edit_wpt.class);
		Bundle bundle = new Bundle();
		bundle.putInt("NWPT",nId);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, EDIT_WPT_REQUEST);
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode==EDIT_WPT_REQUEST){ 
            // After an edit the list is refreshed so that changed names and descriptions appear.
            wptCursor.requery();
            updateArray();
            wptItemAdapter.notifyDataSetChanged();
    	}else if (requestCode==NUEVO_WPT_REQUEST){ 
    		// RESULT_CANCELED means the editor was left without saving, so the blank row inserted
    		// by anadir_wpt is deleted.
    		if (resultCode!=RESULT_CANCELED){
	            wptCursor.requery();
	            updateArray();
	            wptItemAdapter.notifyDataSetChanged();
    		}else{
				Log.i("->QRouting"," ************** borrando *************** " );
				wptDBAdapter.removeWpt(nwpt);
                wptCursor.requery();
 	            updateArray();
    		}
    	}
    }
	
	/**
	 * Initial list: the query for an empty text with a limit of 50, whereas later searches pass
	 * 500.
	 */
	private void populateWpt() {
		// Cargar los primeros waypoints de la base de datos y crear la lista
		wptCursor = wptDBAdapter.getSomeWptItemsCursor("",50);
		startManagingCursor(wptCursor);
		updateArray();
	 
	}

	/**
	 * Requeries the current cursor, rebuilds wptItems from it and notifies the adapter, so callers
	 * need not notify again.
	 */
	private void updateArray() {
		wptCursor.requery();
		String Wpt,Des;int Tip;
		wptItems.clear();
		if (wptCursor.moveToFirst()) {
			do {
				Wpt = wptCursor.getString(wptCursor.getColumnIndex("wpt"));
				Des = wptCursor.getString(wptCursor.getColumnIndex("descrip"));
				// The tipo column is 1-based: a row with tipo 1 takes tipo_array[0] as its icon
				// key.
				Tip = wptCursor.getInt(wptCursor.getColumnIndex("tipo"));
 				// Poner icono según tipo
 				String[] tipo = getResources().getStringArray(R.array.tipo_array);
 				
 				// The label is name and description, each trimmed and joined by a dash, e.g. " A1
 				// " and "Peak " give "A1 - Peak".
 				WptItem newItem = new WptItem(tipo[Tip-1],(Wpt.trim()+" - "+Des.trim()));
				
 				wptItems.add(newItem);
			} while (wptCursor.moveToNext());
		}
		wptItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads what onPause stored; if the field was active, it is shown again with the text it held.
	 */
	private void restoreUIState() 
	{
		// Recuperar el texto a buscar y si
	    //   se estaba buscando
		SharedPreferences settings =  getPreferences(MODE_PRIVATE);
		String text = settings.getString(TEXT_ENTRY_KEY, "");
		boolean adding = settings.getBoolean(ADDING_ITEM_KEY, false);
		
		if (adding){
			addNewItem();
			myEditText.setText(text);
		}
	}
	
	@Override 
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the keypad selection, which is -1 when no row is selected, together with the
		// pending new-row id.
		outState.putInt(SELECTED_INDEX_KEY, 
				myListView.getSelectedItemPosition());
		outState.putInt(NWPT_KEY, nwpt);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState (Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// filtra is not in the bundle; it is re-read from the checkbox, whose checked state the
		// view hierarchy restores.
		filtra = ((CheckBox) findViewById(R.id.checkbox)).isChecked();
		int pos=-1;
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(SELECTED_INDEX_KEY))
			{
				pos = savedInstanceState.getInt(SELECTED_INDEX_KEY, -1);
			}
			// Restoring nwpt lets a cancel in the editor after recreation still remove the blank
			// row that was inserted.
			nwpt = savedInstanceState.getInt(NWPT_KEY, 0);
		}
		myListView.setSelection(pos);
	}
	
	@Override
	protected void onPause() 
	{
		Log.i("->QRouting"," ************** pausando *************** " );
		super.onPause();
		// Stores the typed text and addingNew so that restoreUIState can rebuild the search field
		// on the next start.
		SharedPreferences uiState = getPreferences(MODE_PRIVATE);
	    SharedPreferences.Editor editor = uiState.edit();
	    editor.putString(TEXT_ENTRY_KEY, myEditText.getText().toString());
	    editor.putBoolean(ADDING_ITEM_KEY, addingNew);
	    editor.commit();
	}
 
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
	
		MenuItem itemBus = menu.add(Menu.NONE, BUSCAR, Menu.NONE, R.string.buscar);
		MenuItem itemAna = menu.add(Menu.NONE, ANADIR_WPT, Menu.NONE, R.string.anadir_wpt);
		MenuItem itemMod = menu.add(Menu.NONE, MODIFICAR_WPT, Menu.NONE, R.string.modificar_wpt);
		MenuItem itemBor = menu.add(Menu.NONE, BORRAR_WPT, Menu.NONE, R.string.borrar_wpt);
		MenuItem itemImp = menu.add(Menu.NONE, IMPORTAR_WPT, Menu.NONE, R.string.import_wpt);
		
		itemBus.setIcon(R.drawable.magnify);
		itemAna.setIcon(R.drawable.paperplus32);
		itemBor.setIcon(R.drawable.paperminus32);
		itemMod.setIcon(R.drawable.paperpencil32);
		itemImp.setIcon(R.drawable.leftturnarrow32);

		itemBus.setShortcut('0', 'b');
		itemAna.setShortcut('1', 'a');
		itemMod.setShortcut('2', 'm');
		itemBor.setShortcut('3', 'r');
		itemImp.setShortcut('4', 'i');

		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
		// Add is hidden in picker mode; modify and delete need a keypad-selected row unless in
		// picker mode; import is always hidden.
		int idx = myListView.getSelectedItemPosition();
		MenuItem menuItem = menu.findItem(ANADIR_WPT);
		menuItem.setVisible(!vuelve);
 		menuItem = menu.findItem(MODIFICAR_WPT);
		menuItem.setVisible((idx > -1) || vuelve);
 		menuItem = menu.findItem(BORRAR_WPT);
		menuItem.setVisible((idx > -1) || vuelve);
		menuItem = menu.findItem(IMPORTAR_WPT);
		menuItem.setVisible(false);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		    ContextMenu.ContextMenuInfo menuInfo) {
		  super.onCreateContextMenu(menu, v, menuInfo);
		  
  		  menu.setHeaderTitle("WayPoint");
		  // In picker mode the context menu offers Select instead of add, modify and delete; view
		  // data and the map entry are always added.
		  if (vuelve){
			  menu.add(Menu.NONE, SELECCIONAR, Menu.NONE, R.string.seleccionar);
		  }else{
			  menu.add(Menu.NONE, ANADIR_WPT, Menu.NONE, R.string.anadir_wpt);
			  menu.add(Menu.NONE, MODIFICAR_WPT, Menu.NONE, R.string.modificar_wpt);
			  menu.add(Menu.NONE, BORRAR_WPT, Menu.NONE, R.string.borrar_wpt);
		  }
		  menu.add(Menu.NONE, VER_DATOS, Menu.NONE, R.string.ver_datos);
		  menu.add(Menu.NONE, IR_ORUX, Menu.NONE, R.string.ir_orux);
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
	    boolean handled = false;

	    // The options menu acts on the keypad-selected row, unlike the context menu, which uses
	    // the long-pressed row. With no row selected, modify and delete do nothing.
	    int index = myListView.getSelectedItemPosition();
	    int nId=0;

		switch (item.getItemId()) 
		{

			case ANADIR_WPT:	anadir_wpt();
					handled= true;
					break;

			case MODIFICAR_WPT:handled= true;
					if (!wptCursor.moveToPosition(index)) break;
					nId = wptCursor.getInt(
							wptCursor.getColumnIndex("_id"));
    				modificar_wpt(nId);
					break;

			case BORRAR_WPT:	handled= true;
					if (!wptCursor.moveToPosition(index)) break;
					nId = wptCursor.getInt(
							wptCursor.getColumnIndex("_id"));
			
					borrar_wpt(nId,index);
					break;

			case BUSCAR:
					handled= true;
					buscarCliente();
					break;

			// Shows the text returned by importa_wpt, then rebuilds the cursor with the initial
			// 50-row query, which drops any active search.
			case IMPORTAR_WPT:
					handled= true;
					AlertDialog.Builder oDlg = new AlertDialog.Builder(this);
				 	oDlg.setTitle("Importando android.txt");
			    	oDlg.setMessage(wptDBAdapter.importa_wpt());
			     	oDlg.create();
				    oDlg.show();
					stopManagingCursor(wptCursor);
					wptCursor.close();
					populateWpt();
		            updateArray();
						break;
			default:  break;
		}
	    return handled;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
	    super.onContextItemSelected(item);
	    boolean handled = false;
	    String wptName;
	    int nId=0;
	    double _lon,_lat;
	    
	    
	    // The long-pressed position comes from the menu info, and the cursor is moved there before
	    // the switch so that every case can use nId.
	    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int index = menuInfo.position;
		wptCursor.moveToPosition(index);
		nId = wptCursor.getInt(
				wptCursor.getColumnIndex("_id"));

		switch (item.getItemId()) 
		{
			case ANADIR_WPT:
					handled= true;
					anadir_wpt();
					break;
					
			case VER_DATOS:
			// Viewing the data falls through to the editor, so both entries open edit_wpt for the
			// row.
			case MODIFICAR_WPT:handled= true;
                    modificar_wpt(nId);
                    break;

			case BORRAR_WPT:	handled= true;
					borrar_wpt(nId,index);
					break;

					
			case SELECCIONAR:
				   handled= true;
				   // Only reachable in picker mode, since SELECCIONAR is only added then; it
				   // returns the id in the same way as a tap.
				   if (vuelve ){
					   setResult(nId);
					   wptDBAdapter.close();
					   finish();
				   }
				    break;
					
			case IR_ORUX: handled= true;
					WptItem wptItem = wptDBAdapter.getWptItem(nId);
					_lon = wptItem.LON;_lat = wptItem.LAT;wptName = wptItem.WPT;
				    // Sends latitude, longitude and name as one-element arrays under the extras
				    // read by the external map viewer that handles this action.
				    Intent i = new Intent("com.oruxmaps.VIEW_MAP_OFFLINE");
				    double [] targetLat = {_lat};
				    double [] targetLon = {_lon};
				    String[] targetNames={wptName};
				    i.putExtra("targetLat", targetLat);
				    i.putExtra("targetLon", targetLon);
				    i.putExtra("targetName", targetNames);
				    startActivity(i);
					break;
			default:
				    break;
		}
	    return handled;
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Closes the activity's database adapter when the screen is destroyed.
		wptDBAdapter.close();
	}
 
	private void cancelAdd()
	{
		addingNew = false;
	}

	private void addNewItem() 
	{
		// Mostrar el campo de entrada de texto
		addingNew = true;
		myEditText.setVisibility(View.VISIBLE);
		myEditText.requestFocus();
	}
	
	private void buscarCliente() 
	{
		// Marks the field as active so that onPause records it, then shows the field and asks the
		// input method to show the soft keyboard for it.
		addingNew = true;
		myEditText.setVisibility(View.VISIBLE);
		myEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager)this.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(myEditText, 0);
	}
	
}
