package com.DrabeTec;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

/**
 * Helper for the database at Tapp.DB_FULL_PATH. Tapp.DB_NAME and Tapp.DB_FULL_PATH must be set
 * before construction, as DrabeTec.onCreate does.
 */
public class DBUtil extends SQLiteOpenHelper {
	 
    private SQLiteDatabase myDataBase; 
    private Context context;
     
	 
    /**
     * Constructor
     * Abre acceso a la base de datos QRouting.db
     */
    public DBUtil( Context _context) {
         
        // Version stays 1 and onCreate/onUpgrade are empty, so this helper never builds or
        // migrates the schema; the tables come from checkDataBase.
        super( _context , Tapp.DB_NAME  , null, 1);  
        this.context = _context;
        
        try {
   
        	createDataBase();
        } catch (IOException e) {
    	
        	// An IOException from createDataBase becomes an Error, so construction fails outright
        	// instead of returning a helper with no database.
        	throw new Error("Unable to create database");
        }
 
	}	


    public void createDataBase() throws IOException{

    	boolean dbExist = checkDataBase();
 
    	if(!dbExist){
    		
    		this.getWritableDatabase();
        }
    	
    	return ;
    	
    }
  /**
   * Comprueba si la base de datos existe; si no existe la crea vacia con sus tablas
   * @return true si existe o se ha creado, false si no
   */  
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;

    	try{
    		// A read-only open throws SQLiteException when the file is missing or unreadable; that
    		// failure is what triggers creating the schema.
    		checkDB = SQLiteDatabase.openDatabase(Tapp.DB_FULL_PATH, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){

    		//database does't exist yet.
    		Log.d("MyActivity", "************** no existe,creando **********************");
    		// Toast needs a thread with a Looper, so DBUtil must be built on such a thread, such
    		// as the UI thread.
    		Toast.makeText(this.context,"Creating empty DATABASE", Toast.LENGTH_SHORT).show();
    		// If this second open also fails, its SQLiteException leaves the constructor.
    		checkDB = SQLiteDatabase.openDatabase(Tapp.DB_FULL_PATH, null, SQLiteDatabase.CREATE_IF_NECESSARY);
    		checkDB.execSQL("create table Flp (_id integer primary key autoincrement, flp int, pos int, wpt int, destino int, ws float, wd int, qnh float, temp float, alt float);");
    	    checkDB.execSQL("create table Waypoints (_id integer primary key autoincrement, wpt char(55), descrip char(1), tipo int, aux1 char(20), aux2 char(20), aux3 char(20), lat numeric(12,6), lon numeric(12,6), varmag numeric(6,1), alt float );");
    	    checkDB.execSQL("create table Aviones (_id integer primary key autoincrement, tnum char(6), type char(6), descrip char(40), escuela char(15), base char(30), taxi float, cl_acum int, precio float, rodaje int, perfor text );");
    	    checkDB.execSQL("create table Route (_id integer primary key autoincrement, route char(30), avion int, peso1 float, peso2 float, peso3 float, peso4 float, peso5 float, peso6 float, peso7 float, peso8 float, peso9 float, peso10 float, comb_inicial float, comb_rodaje float, comb_ascenso float, comb_crucero float, comb_total float, ff_medio float, tas_medio float, comb_altern float );");
    	    checkDB.execSQL("CREATE INDEX wpt1 ON Waypoints (wpt);");
    	    checkDB.execSQL("CREATE INDEX flp1 ON Flp (flp);");
    	}
        	// The handle is closed in both branches. It serves only this check; later access goes
        	// through openDataBase.
        	if(checkDB != null){
    		checkDB.close();
    	}
    	return checkDB != null;
    }

    /** 
     * Abre la base de datos
     * @param ReadWriteFlag 0 apertura en modo Read/Write 1 apertura en modo ReadOnly 
     * @throws SQLException cuando no se puede abrir la base de datos
     */
    public void openDataBase(int ReadWriteFlag) throws SQLException{
        try {
        	
		Log.d("MyActivity", "************** open database **********************");
              
    		// ReadWriteFlag goes straight to SQLiteDatabase as open flags: 0 is OPEN_READWRITE and
    		// 1 is OPEN_READONLY.
    		myDataBase 	= SQLiteDatabase.openDatabase(Tapp.DB_FULL_PATH, null, ReadWriteFlag);
        	
        } catch (IllegalStateException e) {
            Log.d("MyActivity", "Database non-closed. Reopening.");
        	// Retried once only; a second IllegalStateException propagates to the caller.
        	myDataBase 	= SQLiteDatabase.openDatabase(Tapp.DB_FULL_PATH, null, ReadWriteFlag);
        }
    	 
    }
    	
    	
    /** 
     * Abre la base de datos en modo Read/Write
     * @throws SQLException cuando no se puede abrir la base de datos
     */
    public void openDataBase() throws SQLException{
        openDataBase(SQLiteDatabase.OPEN_READWRITE);   
    }
    
    public SQLiteDatabase getDb(){
      // Null until openDataBase has succeeded.
      return myDataBase;  
    }

 
    @Override
	public synchronized void close() {
 
    	    // myDataBase comes from openDataBase, so it is closed here; super.close() handles only
    	    // the helper's own connection.
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    Log.d("MyActivity", "************** close database **********************");
    	    super.close();
 
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
 
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
	}
	
}
