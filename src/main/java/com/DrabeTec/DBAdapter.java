/*
 * Gives the app one SQLite connection and the queries over four tables: Route, Aviones, Flp and
 * Waypoints. open() takes the database from DBUtil only when no helper is held, and every other
 * method works on the shared db field, so open() must be called before any of them and close()
 * resets the adapter so that open() can run again. borra_tabla rebuilds a table from its
 * DATABASE_CREATE_* string. The two import methods call it to empty Waypoints or Aviones and then
 * refill them line by line from text files on external storage. Flp rows belong to a route through
 * their flp column and are ordered by pos.
 */
package com.DrabeTec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBAdapter {
	
    /**
     * Null means the adapter is closed. open() tests it so that repeated calls reuse the same
     * helper and db, and close() clears it together with db.
     */
    private DBUtil dbHelper = null;
	
	/////////////////////////////////////////////////////////////////////
	//	Public constants 
	/////////////////////////////////////////////////////////////////////

	public static final String KEY_ROUTE = "route";
	/**
	 * peso1 to peso10 are filled by updatePesos from array indexes 0 to 9, in that order.
	 */
	public static final String KEY_PESO1 = "peso1";
	public static final String KEY_PESO2 = "peso2";
	public static final String KEY_PESO3 = "peso3";
	public static final String KEY_PESO4 = "peso4";
	public static final String KEY_PESO5 = "peso5";
	public static final String KEY_PESO6 = "peso6";
	public static final String KEY_PESO7 = "peso7";
	public static final String KEY_PESO8 = "peso8";
	public static final String KEY_PESO9 = "peso9";
	public static final String KEY_PESO10 = "peso10";
	public static final String KEY_COMB_INICIAL = "comb_inicial";
	public static final String KEY_COMB_RODAJE = "comb_rodaje";
	public static final String KEY_COMB_ASCENSO = "comb_ascenso";
	public static final String KEY_COMB_CRUCERO = "comb_crucero";
	public static final String KEY_COMB_TOTAL = "comb_total";
	

	/**
	 * These four Route columns, together with the comb_* values, are written by updateRoute and
	 * updateRouteConsumos.
	 */
	public static final String KEY_AVION = "avion";
	public static final String KEY_FF_MEDIO = "ff_medio";
	public static final String KEY_TAS_MEDIO = "tas_medio";
	public static final String KEY_COMB_ALTERN = "comb_altern";
	

	/**
	 * The Aviones columns, filled by importa_avio. descrip is also a Waypoints column, and the
	 * same constant serves both tables.
	 */
	public static final String KEY_TNUM = "tnum";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DESCRIP = "descrip";
	public static final String KEY_ESCUELA = "escuela";
	public static final String KEY_BASE = "base";
	public static final String KEY_TAXI_L = "taxi";
	public static final String KEY_CL_ACUM = "cl_acum";
	public static final String KEY_PRECIO = "precio";
	public static final String KEY_RODAJE = "rodaje";
	public static final String KEY_PERFOR = "perfor";




	/**
	 * The Flp columns. flp holds a route _id and pos is the leg's order within that route; destino
	 * is the 0/1 flag kept by update_PonDestino.
	 */
	public static final String KEY_FLP = "flp";
	public static final String KEY_POS = "pos";
	public static final String KEY_WPT = "wpt";
	public static final String KEY_ALT = "alt";
	public static final String KEY_DESTINO = "destino";
	public static final String KEY_QNH = "qnh";
	public static final String KEY_TEMP = "temp";
	public static final String KEY_WS = "ws";
	public static final String KEY_WD = "wd";
	
	/**
	 * The Waypoints columns. alt is shared with Flp, so updateAlt and updateWpt write different
	 * tables under the same name.
	 */
	public static final String KEY_AUX1 = "aux1";
	public static final String KEY_AUX2= "aux2";
	public static final String KEY_AUX3= "aux3";
	public static final String KEY_LAT= "lat";
	public static final String KEY_LON= "lon";	
	public static final String KEY_TIPO= "tipo";	
	/**
	 * Each table's primary key. Every single-row update, delete and lookup here matches on it.
	 */
	public static final String KEY_ID= "_id";		
	public static final String KEY_VARMAG="varmag";	

	public static final String DATABASE_TABLE_ROUTE = "Route";
	/**
	 * These column names must match the KEY_* constants, because queries build their SQL from
	 * those constants and not from this text.
	 */
	public static final String DATABASE_CREATE_ROUTE = 
"create table Route (_id integer primary key autoincrement, "
+ "route char(30), "
+ "avion int, "
+ "peso1 float, "
+ "peso2 float, "
+ "peso3 float, "
+ "peso4 float, "
+ "peso5 float, "
+ "peso6 float, "
+ "peso7 float, "
+ "peso8 float, "
+ "peso9 float, " 
+ "peso10 float, "
+ "comb_inicial float, "
+ "comb_rodaje float, "
+ "comb_ascenso float, "
+ "comb_crucero float, "
+ "comb_total float, "
+ "ff_medio float, "
+ "tas_medio float, "
+ "comb_altern float "
+ ");";

	public static final String DATABASE_TABLE_AVIO = "Aviones";
	/**
	 * cl_acum stores 0 or 1, as decided in case 8 of importa_avio. perfor holds free text built
	 * from several lines.
	 */
	public static final String DATABASE_CREATE_AVIO =
	"create table Aviones (_id integer primary key autoincrement, "
	+ "tnum char(6), "
	+ "type char(6), "
	+ "descrip char(40), "
	+ "escuela char(15), "
    + "base char(30), "
	+ "taxi float, "
	+ "cl_acum int, "
	+ "precio float, "
	+ "rodaje int, "
	+ "perfor text "
	+ ");";

	public static final String DATABASE_TABLE_FLP = "Flp";
	/**
	 * destino is used as a flag. update_PonDestino sets it to 0 for a whole route and then to 1 on
	 * a single row.
	 */
	public static final String DATABASE_CREATE_FLP = 
			"create table Flp (_id integer primary key autoincrement, "
					+ "flp int, "
					+ "pos int, "
					+ "wpt int, "
					+ "destino int, "
					+ "ws float, "
					+ "wd int, "
					+ "qnh float, "
					+ "temp float, "
				    + "alt float" + ");";

	public static final String DATABASE_TABLE_WPT = "Waypoints";
	/**
	 * buscar_ult_vacio looks for rows whose wpt is an empty string. importa_wpt adds an index on
	 * wpt after recreating this table.
	 */
	public static final String DATABASE_CREATE_WPT  = 
	"create table Waypoints (_id integer primary key autoincrement, "
			+ "wpt char(55), "
			+ "descrip char(1), "
			+ "tipo int, "
			+ "aux1 char(20), "
			+ "aux2 char(20), "
			+ "aux3 char(20), "
			+ "lat numeric(12,6), "
			+ "lon numeric(12,6), "
			+ "varmag numeric(6,1), "
			+ "alt float " + ");";


    private SQLiteDatabase db; 
	/**
	 * Kept only so that open() can build a DBUtil when it is first needed.
	 */
	private final Context context; 



	public DBAdapter(Context _context) {
		this.context = _context;
	}

	/**
	 * Calling it twice is harmless because the second call finds dbHelper already set. If it is
	 * never called, db stays null and every query method throws NullPointerException.
	 */
	public void open() {
		if (dbHelper == null){
		    dbHelper = new DBUtil(context);
		    dbHelper.openDataBase(SQLiteDatabase.OPEN_READWRITE);			
            db= dbHelper.getDb();
			} 
	}

	/**
	 * Clearing dbHelper is what lets a later open() create a fresh helper.
	 */
	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
			db=null;
		}
	}
	
	/**
	 * Drops every row and any index on the table, then recreates it empty from the given CREATE
	 * text.
	 */
	public void borra_tabla(String tabla, String create){
		db.execSQL("DROP TABLE IF EXISTS "+tabla);
		db.execSQL(create);
	}

	/**
	 * _id is the primary key, so at most one row goes. The result is true only if that row
	 * existed.
	 */
	public boolean removeWpt(int _rowIndex) {
		Log.i("->QRouting", " ************** borrando *************** " + _rowIndex);
		return db.delete(DATABASE_TABLE_WPT, KEY_ID + "=" + _rowIndex, null) > 0;
	}
	public boolean removeAvio(int _rowIndex) {
		return db.delete(DATABASE_TABLE_AVIO, KEY_ID + "=" + _rowIndex, null) > 0;
	}
	/**
	 * Changes only the single Flp row with this _id. Other legs keep their pos values, so the
	 * caller must avoid duplicate positions within a route.
	 */
	public boolean updatePos(int _rowIndex, int _pos) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_POS, _pos);
		return db.update(DATABASE_TABLE_FLP, newValue, KEY_ID + "=" + _rowIndex, null) > 0;
	}

    public boolean updateAlt(int _rowIndex, double _alt) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_ALT, _alt);
		return db.update(DATABASE_TABLE_FLP, newValue, KEY_ID + "=" + _rowIndex, null) > 0;
	}
	
    public boolean updateQNH(int _rowIndex, double _qnh, double _temp) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_QNH, _qnh);
		newValue.put(KEY_TEMP, _temp);
		return db.update(DATABASE_TABLE_FLP, newValue, KEY_ID + "=" + _rowIndex, null) > 0;
	}

    public boolean updateWS(int _rowIndex, double _ws, int _wd) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_WS, _ws);
		newValue.put(KEY_WD, _wd);
		return db.update(DATABASE_TABLE_FLP, newValue, KEY_ID + "=" + _rowIndex, null) > 0;
	}

	//para actualizar en  flp las sigtes a una posicion (incluyendo esa posicion)
    public boolean update_aDestinoAlt(int _ruta, int _npos, double _alt) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_ALT, _alt);
		return db.update(DATABASE_TABLE_FLP, newValue, KEY_FLP + "=" + _ruta + " and " + KEY_POS + " >= " + _npos, null) > 0;
	}

    public boolean update_aDestinoWind(int _ruta, int _npos, double _ws, int _wd) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_WS, _ws);
		newValue.put(KEY_WD, _wd);
		return db.update(DATABASE_TABLE_FLP, newValue, KEY_FLP + "=" + _ruta + " and " + KEY_POS + " >= " + _npos, null) > 0;
	}

    public boolean update_aDestinoQNH(int _ruta, int _npos, double _qnh, double _temp) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_QNH, _qnh);
		newValue.put(KEY_TEMP, _temp);
		return db.update(DATABASE_TABLE_FLP, newValue, KEY_FLP + "=" + _ruta + " and " + KEY_POS + " >= " + _npos, null) > 0;
	}
	
	//para actualizar en flp el ultimo item que era destino
	//y poner como destino el actual
	public void update_PonDestino(int _ruta, int _rowIndex) {
		// The same ContentValues is reused. The second put replaces the value under KEY_DESTINO,
		// so the second update writes 1.
		ContentValues newValue = new ContentValues();
		//borro el anterior destino
		newValue.put(KEY_DESTINO, 0);
		// Clearing the whole route first means the route never holds two destino=1 rows after this
		// call.
		db.update(DATABASE_TABLE_FLP, newValue, KEY_FLP + "=" + _ruta, null);
		//y lo pongo al actual
		if (_rowIndex!=0){
			newValue.put(KEY_DESTINO, 1);
			db.update(DATABASE_TABLE_FLP, newValue, KEY_ID + "=" + _rowIndex, null);			
		}		
	}


	public boolean updateRouteConsumos(int _rowIndex, double _comb_rodaje, double _comb_ascenso, double _comb_crucero, 
			double _comb_total, double _ff_medio, double _tas_medio, double _comb_altern) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_COMB_RODAJE, _comb_rodaje);
		newValue.put(KEY_COMB_ASCENSO, _comb_ascenso);
		newValue.put(KEY_COMB_CRUCERO, _comb_crucero);
		newValue.put(KEY_COMB_TOTAL, _comb_total);

		newValue.put(KEY_FF_MEDIO, _ff_medio);
		newValue.put(KEY_TAS_MEDIO, _tas_medio);
		newValue.put(KEY_COMB_ALTERN, _comb_altern);

		return db.update(DATABASE_TABLE_ROUTE, newValue, KEY_ID + "=" + _rowIndex, null) > 0;
	}

	/**
	 * Writes only the name and aircraft columns. Weights and fuel figures in the row stay as they
	 * were.
	 */
	public boolean updateRoute(int _rowIndex, String _route, int _avion) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_ROUTE, _route);
		newValue.put(KEY_AVION, _avion);
		return db.update(DATABASE_TABLE_ROUTE, newValue, KEY_ID + "=" + _rowIndex, null) > 0;
	}

	/**
	 * Only the first min(length, 10) weights are written. For example, an array of 3 sets peso1 to
	 * peso3 and leaves peso4 to peso10 unchanged, and entries past the tenth are ignored.
	 * comb_inicial is always written.
	 */
	public boolean updatePesos(int _rowIndex,  double[]  pesos, double combus_inicial) {
		ContentValues newValue = new ContentValues();
		int num=pesos.length;
	    if (num >0 ) newValue.put(KEY_PESO1, pesos[0]);
	    if (num >1 ) newValue.put(KEY_PESO2, pesos[1]);
	    if (num >2 ) newValue.put(KEY_PESO3, pesos[2]);
	    if (num >3 ) newValue.put(KEY_PESO4, pesos[3]);
	    if (num >4 ) newValue.put(KEY_PESO5, pesos[4]);
	    if (num >5 ) newValue.put(KEY_PESO6, pesos[5]);
	    if (num >6 ) newValue.put(KEY_PESO7, pesos[6]);
	    if (num >7 ) newValue.put(KEY_PESO8, pesos[7]);
	    if (num >8 ) newValue.put(KEY_PESO9, pesos[8]);
	    if (num >9 ) newValue.put(KEY_PESO10, pesos[9]);
		newValue.put(KEY_COMB_INICIAL, combus_inicial);

		return db.update(DATABASE_TABLE_ROUTE, newValue, KEY_ID + "=" + _rowIndex, null) > 0;
	}
	

	public boolean updateWpt(int _rowIndex, WptItem wptItem) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_WPT, wptItem.WPT);
		newValue.put(KEY_DESCRIP, wptItem.DESCRIP);
		newValue.put(KEY_TIPO, wptItem.TIPO);
		newValue.put(KEY_AUX1, wptItem.AUX1);
		newValue.put(KEY_AUX2, wptItem.AUX2);
		newValue.put(KEY_AUX3, wptItem.AUX3);
		newValue.put(KEY_LAT, wptItem.LAT);
		newValue.put(KEY_LON, wptItem.LON);
		newValue.put(KEY_VARMAG, wptItem.VARMAG);		
		newValue.put(KEY_ALT, wptItem.ALT);
		return db.update(DATABASE_TABLE_WPT, newValue, KEY_ID + "=" + _rowIndex, null) > 0;
	}

	/**
	 * Lists the routes whose avion column equals this aircraft _id.
	 */
	public Cursor getRouteConAvioCursor(int navion) {		
		return db.query(DATABASE_TABLE_ROUTE, new String[] {
				KEY_ID, KEY_AVION, }, KEY_AVION + " = " + navion, null, null, null, null);
	}

	/**
	 * Lists the Flp legs that point at waypoint nId through their wpt column.
	 */
	public Cursor getFlpConWptCursor(int nId) {		
		return db.query(DATABASE_TABLE_FLP, new String[] {
				KEY_ID, KEY_WPT, }, KEY_WPT + " = " + nId, null, null, null, null);
	}

	public Cursor getAllAvionItemsCursor() {		
		return db.query(DATABASE_TABLE_AVIO, new String[] {
				KEY_ID, KEY_TNUM, KEY_TYPE, KEY_DESCRIP, }, null, null, null, null, null);
	}

	/**
	 * Sorting by pos returns the legs of route ruta in flight order.
	 */
	public Cursor getAllFlpItemsCursor(int ruta) {		
		return db.query(DATABASE_TABLE_FLP, new String[] {
				KEY_ID, KEY_FLP, KEY_POS, KEY_WPT, KEY_ALT, KEY_DESTINO, }, KEY_FLP + " = " + ruta, null, null, null, KEY_POS);
	}
	
	/**
	 * Like getAllFlpItemsCursor, but leaves out the legs at pos 0.
	 */
	public Cursor getFlpItemsDestinoCursor(int ruta) {		
		return db.query(DATABASE_TABLE_FLP, new String[] {
				KEY_ID, KEY_FLP, KEY_POS, KEY_WPT, KEY_ALT, KEY_DESTINO, }, KEY_FLP + " = " + ruta + " and " + KEY_POS + " > 0 ", null, null, null, KEY_POS);
	}
	
	/**
	 * On success the cursor is already on its row, and the caller must close it. When no row
	 * matches, the cursor is closed here before SQLException is thrown.
	 */
	public Cursor setCursorToFlpItem(int _rowIndex) throws SQLException {
		Cursor result = db.query(true, DATABASE_TABLE_FLP, new String[] {
				KEY_ID, KEY_FLP, KEY_POS, KEY_WPT, KEY_ALT, }, 
				KEY_ID + "=" + _rowIndex, null, null, null, null, null);
		if ((result.getCount() == 0) || !result.moveToFirst()) {
			result.close();
			throw new SQLException("No to do items found for row: "
					+ _rowIndex);
		}

		return result;
	}

	/**
	 * The text is upper-cased and wrapped in % signs so that it matches anywhere in the name, and
	 * it is bound as an argument rather than built into the SQL. For example, "mad" becomes
	 * "%MAD%".
	 */
	public Cursor getFitraCursor(String cad) {		
		String s=cad.toUpperCase();		
		return db.query(DATABASE_TABLE_WPT, new String[] {
				KEY_ID, KEY_WPT, KEY_DESCRIP, KEY_TIPO, }, KEY_WPT + " like ? ", new String[] { "%" + s + "%" }, null, null, KEY_WPT);
	}
	
	/**
	 * Returns up to cuantos waypoints whose name sorts after cad, in name order. Passing the last
	 * name shown gives the next page; for example, cad "B" with 20 returns the first 20 names
	 * above "B", and "BA" is one of them.
	 */
	public Cursor getSomeWptItemsCursor(String cad, int cuantos) {		
		return db.query(false, DATABASE_TABLE_WPT, new String[] {
				KEY_ID, KEY_WPT, KEY_DESCRIP, KEY_TIPO, }, KEY_WPT + " > ?", new String[] { cad }, null, null, KEY_WPT, ""+cuantos);
	}

	/**
	 * SQLiteDatabase.insert returns the new _id, or -1 if the insert fails.
	 */
	public long insertWpt(WptItem _wpt) {
		// Create row's content
    	ContentValues newWptValues = new ContentValues();
    	newWptValues.put(KEY_WPT, _wpt.WPT);
    	newWptValues.put(KEY_DESCRIP, _wpt.DESCRIP);
    	newWptValues.put(KEY_TIPO, _wpt.TIPO);
    	newWptValues.put(KEY_AUX1, _wpt.AUX1);
    	newWptValues.put(KEY_AUX2, _wpt.AUX2);
    	newWptValues.put(KEY_AUX3, _wpt.AUX3);
    	newWptValues.put(KEY_LAT, _wpt.LAT);
    	newWptValues.put(KEY_LON, _wpt.LON);
    	newWptValues.put(KEY_VARMAG, _wpt.VARMAG);		
    	newWptValues.put(KEY_ALT, _wpt.ALT);

    	// Insert it into the database.
    	return db.insert(DATABASE_TABLE_WPT, null, newWptValues);
	}
	
	//busca el ultimo registro vacio de waypoints y devuelve su _id,
	//o 0 si no hay ninguno vacio
	public int buscar_ult_vacio() throws SQLException {
		// Rows are sorted by _id, so the last one is the newest empty row. If it has _id 57, the
		// method returns 57. If there is no empty row, it returns 0.
		Cursor cursor = db.query(true, DATABASE_TABLE_WPT, new String[] {
				KEY_ID, KEY_WPT }, 
				KEY_WPT + " = '' ", null, null, null, KEY_ID , null);
		// 0 can mean "none found" because AUTOINCREMENT ids start at 1.
		int _id=0;
		if ((cursor.getCount() != 0 ) && cursor.moveToLast()){
			 _id=cursor.getInt(cursor.getColumnIndex(KEY_ID));
		}
		else
			Log.i("->QRouting", " ************** cursor.getCount()*************** " + cursor.getCount());

		// The cursor is closed on both paths, because only the int is returned.
		cursor.close();
		return _id;
	}

	/**
	 * Builds a WptItem from every Waypoints column of the row with this _id. It throws
	 * SQLException after closing the cursor when no row matches.
	 */
	public WptItem getWptItem(int _rowIndex) throws SQLException {

		Cursor cursor = db.query(true, DATABASE_TABLE_WPT, new String[] {
				KEY_ID, KEY_WPT, KEY_DESCRIP, KEY_TIPO, KEY_AUX1, KEY_AUX2, KEY_AUX3, KEY_LAT, KEY_LON, KEY_VARMAG, KEY_ALT, }, KEY_ID
				+ "=" + _rowIndex, null, null, null, null, null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No to do item found for row: "
					+ _rowIndex);
		}

		// _id is read as text, while alt is read with getInt even though the column is declared
		// float.
		String _id = cursor.getString(cursor.getColumnIndex(KEY_ID));
		String _wpt = cursor.getString(cursor.getColumnIndex(KEY_WPT));
		String _descrip = cursor.getString(cursor.getColumnIndex(KEY_DESCRIP));
		int _tipo = cursor.getInt(cursor.getColumnIndex(KEY_TIPO));
		String _aux1 = cursor.getString(cursor.getColumnIndex(KEY_AUX1));
		String _aux2 = cursor.getString(cursor.getColumnIndex(KEY_AUX2));
		String _aux3 = cursor.getString(cursor.getColumnIndex(KEY_AUX3));
		double _lat = cursor.getDouble(cursor.getColumnIndex(KEY_LAT));
		double _lon = cursor.getDouble(cursor.getColumnIndex(KEY_LON));
		double _varmag = cursor.getDouble(cursor.getColumnIndex(KEY_VARMAG));		
		int _alt = cursor.getInt(cursor.getColumnIndex(KEY_ALT));
		cursor.close();
	    return new WptItem(_id, _wpt, _descrip, _tipo, _aux1, _aux2, _aux3, _lat, _lon, _varmag, _alt);

	}


	/**
	 * The return value tells the outcome. It is "error 2" when the file has no lines, "error 345"
	 * on any IOException (for example when the file is missing), and otherwise the last line read.
	 * The table is emptied before the file is opened, so a failed import leaves it empty or partly
	 * filled.
	 */
	public String importa_wpt() {		
		BufferedReader input = null;	        
		File file = null;
		borra_tabla(DATABASE_TABLE_WPT,DATABASE_CREATE_WPT );
		// DROP TABLE in borra_tabla also removed the old wpt1 index, so creating it again does not
		// collide.
		db.execSQL("CREATE INDEX wpt1 ON "+ DATABASE_TABLE_WPT  +" ("+KEY_WPT +");");

		File path = new File( "/sdcard/QRouting/hola.txt");
		// mkdirs creates the QRouting folder as a parent of the given path before the file in that
		// folder is opened.
		path.mkdirs();
		path.mkdir();
		Log.i("->QRouting", " ************** creando DIRECTORIO *************** ");
		file = new File("/sdcard/QRouting/android.txt");

		String vuelve = "error 2";
		try {
			// Lee el archivo; cada waypoint ocupa 11 lineas
			InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "iso-8859-1");				
			input = new BufferedReader(inputStreamReader);
			String line;
			int estado=1;
			ContentValues newWptValues = new ContentValues();
			while (true) {
				line = input.readLine();
				if (line == null) break;				
				vuelve = line;
				//la arma y la mete en  la base de datos
				switch (estado){
				case 1: //nuevo
					newWptValues = new ContentValues(); //nuevo
					estado++;
					break;
				case 2: //WPT
					newWptValues.put(KEY_WPT, line);
					estado++;
					Log.i("->QRouting", " ************** 1 *************** " + line);
					break;
				case 3: //DESCRIP
					newWptValues.put(KEY_DESCRIP, line);
					estado++;
					break;
				case 4: //TIPO
					// A non-numeric value here, or in the later numeric cases, throws
					// NumberFormatException. That exception is not caught, so it leaves the rows
					// already inserted in the table.
					newWptValues.put(KEY_TIPO, Integer.parseInt(line.trim()));										   
					estado++;
					break;
				case 5: //AUX1
					newWptValues.put(KEY_AUX1, line);										   
					estado++;
					break;
				case 6: //AUX2
					newWptValues.put(KEY_AUX2, line);										   
					estado++;
					break;
				case 7: //AUX3
					newWptValues.put(KEY_AUX3, line);										   
					estado++;
					break;
				case 8: //LATITUD
					newWptValues.put(KEY_LAT, Double.valueOf(line));										   
					estado++;									
					break;
				case 9: //LONGITUD
					newWptValues.put(KEY_LON, Double.valueOf(line));										   
					estado++;									
					break;
				case 10: //VARMAG
					newWptValues.put(KEY_VARMAG, Double.valueOf(line));										   
					estado++;									
					break;										
				case 11: //ALTURA
					newWptValues.put(KEY_ALT, Integer.parseInt(line.trim()));				
					// A record is only stored when its eleventh line arrives. If the file ends
					// mid-record, the fields collected so far are discarded.
					db.insert(DATABASE_TABLE_WPT, null, newWptValues);										   
					estado=1;
					break;
				}
			} // fin while (true)
			input.close();
		} catch (IOException e) {
			//ocurre si no encuentra el archivo
			return("error 345");
		} finally {
			// Runs after the close in the try as well. A second close of a BufferedReader has no
			// effect.
			if (input != null) try { input.close(); } catch (IOException e) { }
		}
		return(vuelve);

	}


	public boolean removeRoute(int _rowIndex) {
		return db.delete(DATABASE_TABLE_ROUTE, KEY_ID + "=" + _rowIndex, null) > 0;
	}

	public boolean removeLineas(int _rowIndex) {
		return db.delete(DATABASE_TABLE_FLP, KEY_FLP + "=" + _rowIndex, null) > 0;
	}
	public Cursor getAllRouteItemsCursor() {		
		return db.query(DATABASE_TABLE_ROUTE, new String[] {
				KEY_ID, KEY_ROUTE, KEY_AVION, }, null, null, null, null, null);
	}
	
	
		/**
		 * A line starting with "===" begins each aircraft. It is followed by nine field lines and
		 * then any number of performance lines, which run up to the next "===" or to the end of
		 * the file. Return values follow importa_wpt: "error 345" on IOException, otherwise the
		 * last line read or "error 2".
		 */
		public String importa_avio() {		
			borra_tabla(DATABASE_TABLE_AVIO,DATABASE_CREATE_AVIO );			
			BufferedReader input = null;	        
			File file = null;

			File path = new File( "/sdcard/QRouting/hola.txt");
			path.mkdirs();
			path.mkdir();
			Log.i("->QRouting", " ************** creando DIRECTORIO *************** ");
			file = new File("/sdcard/QRouting/android_avio.txt");

			String vuelve = "error 2";
			try {
				// Lee el archivo; cada avion empieza con una linea "==="
				InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "iso-8859-1");				
				input = new BufferedReader(inputStreamReader);
				String line;
				int estado=1; 
				ContentValues newAvioValues = new ContentValues();
				String str_perfor="";
				while (true) {
					line = input.readLine();
					if (line == null){ 
						//guarda el ultimo avion
						newAvioValues.put(KEY_PERFOR, str_perfor);
						db.insert(DATABASE_TABLE_AVIO, null, newAvioValues);										   														
						break;				
					}
					vuelve = line;
					if (line.startsWith("===")) {
						// estado is 1 only before the first aircraft has started. At that point
						// there is nothing to store, and the "===" line simply falls through to
						// case 1 below.
						if (estado!=1 ){  //no es el primero
							newAvioValues.put(KEY_PERFOR, str_perfor);
							db.insert(DATABASE_TABLE_AVIO, null, newAvioValues);										   														
							// Resetting estado to 1 makes the switch below consume this same "==="
							// line as the start of a fresh record.
							estado=1;
						}
					}

					//la arma y la mete en  la base de datos							
					switch (estado){
					case 1: //nuevo
						newAvioValues = new ContentValues(); 
						estado++;
						break;
					case 2: //matricula
						newAvioValues.put(KEY_TNUM, line);
						estado++;
						break;
					case 3: //el type
						newAvioValues.put(KEY_TYPE, line);										   
						estado++;
						break;
					case 4: //el descrip
						newAvioValues.put(KEY_DESCRIP, line);										   
						estado++;
						break;
					case 5: //la escuela
						newAvioValues.put(KEY_ESCUELA, line);										   
						estado++;
						break;
					case 6: //BASE
						newAvioValues.put(KEY_BASE, line);										   
						estado++;									
						break;
					case 7: //TAXILITROS
						newAvioValues.put(KEY_TAXI_L, Double.valueOf(line));										   
						estado++;									
						break;
					case 8: //CLACUM
						int line_bin;
						// Any line containing an upper-case F is stored as 0, and every other line
						// as 1.
						if (line.contains("F"))
							line_bin=0;
						else   line_bin=1;
						Log.i("->QRouting", " ************** line en clacum *************** " + line_bin);
						newAvioValues.put(KEY_CL_ACUM, line_bin);										   
						estado++;									
						break;
					case 9: //PRECIO
						newAvioValues.put(KEY_PRECIO, Double.valueOf(line));										   
						estado++;									
						break;
					case 10: //RODAJE
						newAvioValues.put(KEY_RODAJE, Integer.parseInt(line.trim()));										   
						estado++;
						// Clearing here keeps the previous aircraft's performance text out of this
						// one.
						str_perfor="";
						break;
					case 11: //PERFOR
						// Every line after rodaje is appended with its newline. For example, lines
						// A and B give perfor "A\nB\n".
						str_perfor+=line+"\n";
						break;
					}
				} // fin while (true)
				input.close();
			} catch (IOException e) {
				//ocurre si no encuentra el archivo
				return("error 345");
			} finally {
				if (input != null) try { input.close(); } catch (IOException e) { }
			}
			return(vuelve);

		}





}
