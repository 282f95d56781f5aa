/*
 * Prepares a QRouting folder on external storage, publishes its path through Tapp's static fields,
 * and offers buttons to copy a bundled database asset there, delete it, or open the waypoint file
 * screen. At start, if the database opens, sqlite_master is checked for a meteo table; when it is
 * absent the user is asked whether to import it, and the import runs each line of the meteo.sql
 * asset as SQL on a worker thread. Tapp.DB_FULL_PATH must be set in onCreate before any
 * checkDataBase call, because every helper below reads it. Copying and importing run off the UI
 * thread behind non-cancelable progress dialogs.
 */
package com.DrabeTec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class DrabeTec extends Activity {
	/**
	 * DBCOPIADA_REQUEST is the request code matched in onActivityResult; ABOUT and SALIR are the
	 * menu item ids used in onCreateOptionsMenu and onOptionsItemSelected.
	 */
	private static final int DBCOPIADA_REQUEST = 1;
	private static final int ABOUT = 2;
	private static final int SALIR = 3;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Tapp.demo = false;
		Tapp.init_unidades(getBaseContext()); // setup unidades

		setContentView(R.layout.main);
        // The same external-storage path is rebuilt as a string in borrar_db, pregunta_meteo and
        // import_meteo_sql, so renaming the folder or file here must be mirrored there.
        File directory = Environment.getExternalStorageDirectory();
        File newdirectory = new File(directory, "QRouting/");
        
        if(!newdirectory.exists())  {
            newdirectory.mkdirs();
    	    Toast.makeText(this,"Created directory in SDCARD", Toast.LENGTH_SHORT).show();
        	}
        Tapp.DB_DIRECTORY = newdirectory.getAbsolutePath();
        Tapp.DB_NAME = "QRouting.db";
        
        // Nombre completo de la base de datos
        Tapp.DB_FULL_PATH = Tapp.DB_DIRECTORY + File.separator + Tapp.DB_NAME;
        
      Log.i("->QRouting", " ************** DB_FULL_PATH *************** "+ Tapp.DB_FULL_PATH);
	  // A read-only open succeeds only when the file exists and is a database, so on a first run
	  // with no database the meteo check is skipped entirely.
	  boolean existe_db = checkDataBase();
	  if (existe_db){	// existe tabla meteo?
		boolean existe_meteo = checkTabla_meteo(Tapp.DB_FULL_PATH);
		if (existe_meteo){
			   Toast.makeText(this,"Meteo Table OK", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// Leaves a copy of meteo.sql in the QRouting directory. The import itself
					// reads the asset; both the No answer and import_meteo_sql delete this copy.
					copy_meteo_assets();
				} catch (IOException e) {
					Log.i("->QRouting", " ************** ERROR_ copy_meteo_assets *************** ");
				}
				Log.i("->QRouting", " ************** antes *************** ");
				// pregunta_meteo only shows the question and returns at once, so the toast below
				// appears while the question is still open, not after any import.
				pregunta_meteo();	// Pregunta si queremos importar tabla meteo
				Toast.makeText(this,"Importing Meteo Table....", Toast.LENGTH_LONG).show();

				Log.i("->QRouting", " ************** despues *************** ");
			}
	  }
      
        // Shown on every creation, on top of any meteo question already open; accepting simply
        // dismisses it.
        disclaimer();
        // ---button to copy the database---
        Button cpy = (Button) findViewById(R.id.copiarDB);
        // Copying is refused while a database already opens; the user must delete it first rather
        // than overwrite it.
        cpy.setOnClickListener(new View.OnClickListener() {
           
            public void onClick(View v) {        
        	    boolean existe_db = checkDataBase();
        	    if(existe_db){
        	    	borra_primero();
        	    }else{
        	    	copyDataBase();
        	    }             
            }
        });    
        
        // ---button to delete the database---
        Button del = (Button) findViewById(R.id.borrarDB);
        del.setOnClickListener(new View.OnClickListener() {
           
            public void onClick(View v) {
        		boolean existe_db = checkDataBase();
            	if(!existe_db){ db_noexiste();}
            	else{
            		borrar_db();
            	}            
            }
        });    
        // ---button browse for waypoints file* ---
        Button wpt = (Button) findViewById(R.id.waypoint);
        // The waypoint screen needs an existing database; fich_wpt is started with VUELVE set to
        // false.
        wpt.setOnClickListener(new View.OnClickListener() {
           
            public void onClick(View v) {
    		boolean existe_db = checkDataBase();
 	        if(!existe_db){
 	        	copia_primero();	// hay que copiar la db antes
 	            }else{
   	 	        	Intent myIntent = new Intent(DrabeTec.this, fich_wpt.class);
   	 	        	Bundle bundle = new Bundle();
   	 	        	bundle.putBoolean("VUELVE", false); 
   	 	            myIntent.putExtras(bundle);
	   	        	startActivity(myIntent);
            	}         
            }
        });      	
  }

    /**
     * This and the next three dialogs differ only in the message resource; they have no buttons
     * and close with back or an outside touch.
     */
    private void db_noexiste() {
		AlertDialog.Builder oDlg = new AlertDialog.Builder(this);
		oDlg.setTitle("Atention");
		oDlg.setMessage(R.string.db_noexiste);
    	oDlg.create();
  		oDlg.show();
	}    
    private void borra_primero() {
		AlertDialog.Builder oDlg = new AlertDialog.Builder(this);
		oDlg.setTitle("Atention");
		oDlg.setMessage(R.string.borra_primero);
    	oDlg.create();
  		oDlg.show();
	}
    private void copia_primero() {
		AlertDialog.Builder oDlg = new AlertDialog.Builder(this);
		oDlg.setTitle("Atention");
		oDlg.setMessage(R.string.copia_primero);
    	oDlg.create();
  		oDlg.show();
	}	
  
  
	private void db_copiada() {
		AlertDialog.Builder oDlg = new AlertDialog.Builder(this);
		oDlg.setTitle("Atention");
		oDlg.setMessage(R.string.db_copiada);
    	oDlg.create();
  		oDlg.show();
		
	}
	/**
	 * Returns at once while the worker runs the import; the progress dialog is dismissed from that
	 * worker. An IOException becomes an Error thrown on the worker thread, which ends it before
	 * the dismiss is reached.
	 */
	private String import_meteo(String dbPath) {
		 // importa meteo.sql -> SQLDB
		final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.db_meteo1), getString(R.string.db_meteo2), true, false);
		new Thread(new Runnable() {
            public void run() {
            	try {
					import_meteo_sql();
				} catch (IOException e) {
					throw new Error("aq Error copying database");
				}
            	pd.dismiss();
            }
        }).start();
    	
    	return "..-> OK";
	}
	/**
	 * The meteo table is dropped and recreated, then each line of the asset becomes one execSQL
	 * call, so meteo.sql must hold exactly one complete statement per line. The copy left on
	 * external storage is deleted at the end whether or not the database opened.
	 */
	private void import_meteo_sql() throws IOException {
	SQLiteDatabase db = null;
	BufferedReader input = null;
	String drop = "DROP TABLE IF EXISTS meteo";
	String create ="create table meteo (_id integer primary key autoincrement, cd char(2), station char(16), icao char(4), iata char(3), synop char(5), lat numeric(8,3), lon numeric(8,3), elev int, campo_m char(1), campo_n char(1), campo_v char(1), campo_u char(1), campo_a char(1), campo_c char(1), prioridad char(1), country char(2) );";
	Log.i("->QRouting", " ************** import_meteo_sql *************** ");

    try {
    	InputStreamReader isr;
		// Decoded as ISO-8859-1, so each byte of the asset maps to exactly one character.
		isr = new InputStreamReader(getAssets().open("meteo.sql"),"iso-8859-1");
		input = new BufferedReader(isr);
		
    } catch (IOException e) {
    	
    	}

    try{
    	db = SQLiteDatabase.openDatabase(Tapp.DB_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }catch(SQLiteException e){
    
          	Log.i("->QRouting", " ************* QRouting.db OPEN ERROR ************* ");     	
    }
    if (db != null) {
	// Dropping first lets a repeated import replace the table instead of failing because it
	// already exists; the create variable is then reused to hold each line read.
	db.execSQL(drop);
	db.execSQL(create);
	while ((create = input.readLine()) != null) {
	db.execSQL(create);
	}
	db.close();
 }
    if (input != null) input.close();
    
    File directory= Environment.getExternalStorageDirectory();
    String path = directory.getPath();
    File isFile = new File(path + "/QRouting/" + "meteo.sql");
    isFile.delete();
 }
	
	/**
	 * Opens the database read-only and counts sqlite_master rows named meteo. A failed open and a
	 * zero count both leave checkDB null and give false; a count of 1 keeps the closed reference
	 * non-null, so the method returns true.
	 */
	public static boolean checkTabla_meteo(String dbPath){		// Comprueba si existe la tabla meteo
		
    	SQLiteDatabase checkDB = null;

    	try{
    		checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){

    	}
    		if(checkDB != null){
    			Cursor cr=checkDB.query("sqlite_master", new String[] { "name"}, "name = 'meteo'" ,null, null, null,null);
    			int RECCTAB=cr.getCount();
    			Log.i("->QRouting", " ************** RECCTAB checktabla meteo *************** "+ RECCTAB);
				cr.close();
    			checkDB.close();
    			// The empty branch keeps the reference non-null only as the true signal; the
    			// database itself is already closed.
    			if(RECCTAB!=0){	// tabla "meteo" detectada volver = true
      			}else {
      				checkDB = null; // tabla "meteo" no detectada volver = false
      			}
    		}
    	
    	return checkDB != null;
    }

    private void disclaimer() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_NEGATIVE:

		    		int pid=android.os.Process.myPid();
		            android.os.Process.killProcess(pid);
		            System.exit(0);
		            break;
		        }
		    }
		};

		AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
		AlertBuilder.setMessage(R.string.disclaimer).setPositiveButton(R.string.aceptar, dialogClickListener).show();

	}

    /**
     * Yes deletes the file at the rebuilt path, which equals DB_FULL_PATH as set in onCreate; No
     * does nothing.
     */
    private void borrar_db() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
			    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:

		            //borrar QRouting.db en dir.

		            File isFile = new File(Environment.getExternalStorageDirectory().getPath() + "/QRouting/" + "QRouting.db");
		            isFile.delete();


		            break;
		        }
		    }
		};

		AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
		AlertBuilder.setMessage(R.string.pregunta_borrar_db).setPositiveButton(R.string.si, dialogClickListener).setNegativeButton("No", dialogClickListener).show();

    }
    
    
    
    /**
     * Yes starts the background import; No deletes the copied meteo.sql, so the table stays absent
     * and the question returns on the next start.
     */
    private void pregunta_meteo() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		
		            import_meteo(Tapp.DB_FULL_PATH);
		
		            break;
		
		        case DialogInterface.BUTTON_NEGATIVE:
		            //borrar meteo.sql en dir.
		
		            File isFile = new File(Environment.getExternalStorageDirectory().getPath() + "/QRouting/" + "meteo.sql");
		            isFile.delete();
		
		
		            //No button clicked
		            break;
		        }
		    }
		};
		
		AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
    	AlertBuilder.setMessage(R.string.pregunta_meteo).setPositiveButton(R.string.si, dialogClickListener).setNegativeButton("No", dialogClickListener).show();

	}

   /**
    * Only DBCOPIADA_REQUEST is handled, and the result code is not consulted before showing the
    * copied message.
    */
   @Override
	protected void onActivityResult(int requestCode, int resultCode, 
	                                Intent data) {
	  // See which child activity is calling us back.
	  switch (requestCode) {
	    case DBCOPIADA_REQUEST:
	    	db_copiada();
	      break;
	     }
	}

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
   	// The search key starts the intent action below with empty target arrays; the back key asks
   	// before quitting and consumes the event; every other key goes to the default handling.
   	if (event.getAction() == KeyEvent.ACTION_DOWN) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent i;

			 i = new Intent("com.oruxmaps.VIEW_MAP_OFFLINE");
			i.putExtra("targetLat", new double[] {});
		    i.putExtra("targetLon", new double[] {});
		    i.putExtra("targetName", new String[] {});
			
			startActivity(i);

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:

		    		// Confirming ends the whole process rather than just finishing this activity.
		    		int pid=android.os.Process.myPid();
		            android.os.Process.killProcess(pid);
		            System.exit(0);
		            break;
    	        }
    	    }
    	};

    	AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
    	AlertBuilder.setMessage(getString(R.string.salir_del_programa)).setPositiveButton(getString(R.string.si), dialogClickListener).setNegativeButton("No", dialogClickListener).show();
    	return true;
    	
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    	}   
   
    /**
     * Two items are added: quit with shortcut 4 or s, and about with shortcut 5 or a.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);    	
        MenuItem itemSal = menu.add(Menu.NONE, SALIR, Menu.NONE, R.string.salir);
        MenuItem itemAbout = menu.add(Menu.NONE, ABOUT, Menu.NONE, R.string.about);
    	itemSal.setIcon(R.drawable.exit);
    	itemAbout.setIcon(R.drawable.ic_menu_info_details);
        itemSal.setShortcut('4', 's');
        itemAbout.setShortcut('5', 'a');
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // About shows an information dialog, quit kills the process, and any other id returns false
       // so default processing continues.
       super.onOptionsItemSelected(item);

      // Handle item selection
      switch (item.getItemId()) {
       
       case ABOUT:
           AlertDialog.Builder oDlg = new AlertDialog.Builder(this);
           
     		oDlg.setTitle(R.string.about);
     		oDlg.setMessage("QRouting DataBase Loader\n\nVersi\u00f3n 1.3\n\nAugust 2012\n\nVisit:  www.flightplanner.example");
         	oDlg.create();
       		oDlg.show();
           return true;
    	case SALIR:
    		int pid=android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            System.exit(0);
            return true;
       
        default:
          return false;
      }        
   }
   @Override
   public void onDestroy() {
		super.onDestroy();
	}
	
   /**
    * Comprueba si la base de datos existe
    * @return true si existe, false si no existe
    */  
   private boolean checkDataBase(){

   	SQLiteDatabase checkDB = null;

   	try{
   		checkDB = SQLiteDatabase.openDatabase(Tapp.DB_FULL_PATH, null, SQLiteDatabase.OPEN_READONLY);
   	}catch(SQLiteException e){

   	}

   	if(checkDB != null){
   		checkDB.close();
   	}
   	return checkDB != null;
   }
	
	/**
	 * Copia la base de datos para poder accederse
	 * */
	
private void copyDataBase() {
      
      // The dialog is indeterminate and cannot be cancelled; it is dismissed from the worker after
      // the copy, whether it succeeded or failed.
      final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.db_copiando1), getString(R.string.db_copiando2), true, false);
		new Thread(new Runnable() {
            public void run() {
            	try {
					copyDataBaseFile();
				} catch (IOException e) {
					// The partial copy is removed and the user is told; the dialog still closes.
					new File(Tapp.DB_FULL_PATH).delete();
					// Toasts must be shown on the UI thread, so the failure message is posted
					// there from the worker.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(DrabeTec.this, "Error copying database", Toast.LENGTH_LONG).show();
						}
					});
				}
            	pd.dismiss();
            }
        }).start();
    }
        
	/**
	 * Streams the asset base.mp3 byte for byte into DB_FULL_PATH, replacing any file already
	 * there. A 2500-byte asset copies as 1024, 1024 and 452 bytes; read then returns -1 and the
	 * loop stops. The finally block closes both streams even when the copy fails midway.
	 */
	private void copyDataBaseFile() throws IOException{
    	
		//Open your local db as the input stream
		InputStream myInput = getAssets().open("base.mp3");		
		// Path to the db
		String outFileName = Tapp.DB_FULL_PATH;		
		//Open the db file as the output stream
		OutputStream myOutput = null;
		try {
		myOutput = new FileOutputStream(outFileName);		
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
		myOutput.write(buffer, 0, length);
		}		
		myOutput.flush();
		} finally {
		//Close the streams
		if (myOutput != null) myOutput.close();
		myInput.close();
		}
    	
    }

	/**
	 * Same chunked copy as copyDataBaseFile, but the target is meteo.sql in DB_DIRECTORY,
	 * overwritten if present; the input is still closed when the output cannot be created.
	 */
	private void copy_meteo_assets() throws IOException{
    
    	
		//Open the meteo.sql asset as the input stream
		InputStream myInput = getAssets().open("meteo.sql");		
		// Path to the meteo.sql copy
		String outFileName = Tapp.DB_DIRECTORY + File.separator + "meteo.sql";		
		//Open the meteo.sql copy as the output stream
		OutputStream myOutput = null;
		try {
		myOutput = new FileOutputStream(outFileName);		
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
		myOutput.write(buffer, 0, length);
		}
		Log.i("->QRouting", " ************** copiando ************** ");
		myOutput.flush();
		} finally {
		//Close the streams
		if (myOutput != null) myOutput.close();
		myInput.close();
		}
    	
    }
 
}
