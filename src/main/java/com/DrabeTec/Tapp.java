/*
 * Keeps program-wide static state and number helpers. init_unidades reads the user's unit
 * preferences into three parallel tables. cambia_ud uses those tables to turn a base-unit value
 * into display text, and vuelve_ud uses them to turn edited text back into the base unit.
 * carga_tabla parses a newline-separated text of W and S records into static parallel arrays, each
 * sized by cuenta or fixed at ten slots. f_time, format_dec4 and format_latlon are stateless
 * formatters, and all numeric text they return uses a dot as decimal separator. init_unidades must
 * run before any conversion, because the tables start as zeros and nulls.
 */
package com.DrabeTec;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.EditText;

import java.text.DecimalFormat;

public class Tapp {

	static String DB_DIRECTORY = null;
	static String DB_NAME = null;
	static String DB_FULL_PATH = null;

	// === =============================================================================================================================
	// Variables globales 
	//	 =============================================================================================================================
	static double t_time = 0;
	static double t_dist = 0;
	static double t_consumo = 0;
	static double t_consumo_ascenso = 0;
	
	static double t_dist_ALTER = 0;
	static double t_time_ALTER = 0;
	static double t_consumo_ALTER = 0;
	
	static int nPos = 0;
	static int flpId = 0; 
	
	static double taxi = 0;
    static int cl_acum = 0;
    static int tab_estoy = 0;
    
	//	===============================================================================================================
	static String[] Wpt_name; 
	static String[] est; 
	static double[] brazo; 
	static double[] masa; 	
	static int[] deposito; 
	static double[] capacidad;

	static double[] normal_masa; 
	static double[] normal_brazo; 
	static double[] uti_masa; 
	static double[] uti_brazo; 
	// === ==============================================================
	// Cambio Unidades ====================
	static String[] ud_texto = new String[13];
	/**
	 * Parallel with ud_texto and ud_decimal and indexed by the UD_ constants 0 to 12. Each entry
	 * is the multiplier from the base unit to the chosen display unit; the base unit is the one
	 * whose factor is 1 in init_unidades, such as nm, ft, hPa, kg, cm, kts, fpm, litres or °C.
	 */
	static double[] ud_factor = new double[13];
	static int[] ud_decimal = new int[13];
	public static final int UD_DISTANCE = 0;
	public static final int UD_ALTITUDE = 1;
	public static final int UD_PRESSURE = 2;
	public static final int UD_WEIGHT = 3;
	public static final int UD_ARM = 4;
	public static final int UD_SPEED = 5;
	public static final int UD_WIND_SPEED = 6;
	public static final int UD_VS = 7;
	public static final int UD_FUEL = 8;
	public static final int UD_FF = 9;
	public static final int UD_FUEL_DENSITY = 10;
	public static final int UD_DEGREES = 11;
	public static final int UD_TEMP = 12;
	/**
	 * Converts a value held in the base unit of tipo to display text: it scales by ud_factor,
	 * rounds to ud_decimal places and appends the unit label when texto is true.
	 */
	public static String cambia_ud(double valor, int tipo, boolean texto) {
		String cad;
		String cPatron = "";
		// Patterns exist for 0 to 3 decimals, the only counts init_unidades assigns.
		switch (ud_decimal[tipo]){
    	case 0: cPatron="#####0"; break;
    	case 1: cPatron="####0.0"; break;
    	case 2: cPatron="###0.00"; break;
    	case 3: cPatron="###0.000"; break;
		}
		DecimalFormat patron = new DecimalFormat( cPatron );
		// A zero pressure is replaced by 1013.25 before scaling, so with inHg selected it shows as
		// 29.92 instead of 0.00.
		if ((tipo == UD_PRESSURE) && (valor == 0))
			valor = 1013.25;
		valor*=ud_factor[tipo];	
		// Fahrenheit is the only non-1 temperature factor, so 20 °C becomes 20*1.8 = 36, plus 32,
		// giving 68.
		if ((tipo == UD_TEMP) && (ud_factor[tipo] != 1))
			valor += 32;
		cad = patron.format(valor);
		if (texto == true)
			cad += " "+ud_texto[tipo];
		// DecimalFormat follows the default locale and may print a decimal comma; turning it into
		// a dot keeps the text readable by Double.parseDouble in vuelve_ud.
		return cad.replace(",", ".");
	}
	//	===============================================================================================================
	public static double vuelve_ud(EditText edit, int tipo, double era){
    	// Reverses cambia_ud on a field's text. Empty text gives 0, and any other text must parse
    	// as a double or a NumberFormatException is thrown.
    	double valor;
    	String cad = edit.getText().toString();
    	if (cad.length() == 0)
			valor = 0;
    	else
    		valor = Double.parseDouble(cad);
    	// tipo 999 returns the parsed number unconverted and ignores era.
    	if (tipo != 999){
    		if ((tipo == UD_TEMP) && (ud_factor[tipo] != 1))
    			valor -= 32;
    		valor /= ud_factor[tipo];
    		// If the old value formats to the same text, it is kept at full precision. For
    		// example, an altitude of 1000 ft shown in metres reads "305"; 305/0.3048 gives
    		// 1000.66, which formats back to "305", so 1000 is returned.
    		if (cambia_ud(era, tipo, false).equals(cambia_ud(valor, tipo, false)) == true)
    			valor = era;
    	}
		return valor;
	}
	//	===============================================================================================================
	public static int vuelve_ud_int(EditText edit){
    	// Parses as a double and truncates toward zero, so "12.9" gives 12 and "-3.7" gives -3;
    	// empty text gives 0.
    	int valor;
    	String cad = edit.getText().toString();
    	if (cad.length() == 0)
			valor = 0;
    	else
    		valor = (int) Double.parseDouble(cad);
		return valor;
	}
	//	===============================================================================================================
	public static void init_unidades(Context tx) {
		// Each preference is a string holding an index into the local label and factor arrays, and
		// a missing key picks index 0, the base unit. A non-numeric value throws
		// NumberFormatException, and an index past the array end throws
		// ArrayIndexOutOfBoundsException.
		SharedPreferences prefs =
		    PreferenceManager.getDefaultSharedPreferences(tx);
		// ======================
		int pref;
		pref = Integer.parseInt(prefs.getString("distance", "0"));
		String[] unid_distance={"nm", "sm", "km", }; 
		// With one decimal, 10 nm shows as 11.5 sm or 18.5 km.
		double[] val_distance={1, 1.150779, 1.852, }; 
		ud_texto[UD_DISTANCE]=unid_distance[pref];
		ud_factor[UD_DISTANCE]=val_distance[pref];
		ud_decimal[UD_DISTANCE]=1;
		// ======================
		pref = Integer.parseInt(prefs.getString("altitude", "0"));
		String[] unid_altitude={"ft", "m", }; 
		double[] val_altitude={1.0, 0.3048, }; 
		ud_texto[UD_ALTITUDE]=unid_altitude[pref];
		ud_factor[UD_ALTITUDE]=val_altitude[pref];
		ud_decimal[UD_ALTITUDE]=0;
		// ======================
		pref = Integer.parseInt(prefs.getString("pressure", "0"));
		String[] unid_pressure={"hPa", "inHg", }; 
		double[] val_pressure={1, 0.02952874, }; 
		ud_texto[UD_PRESSURE]=unid_pressure[pref];
		ud_factor[UD_PRESSURE]=val_pressure[pref];
		// hPa is shown whole and inHg with two decimals, so 1013.25 hPa becomes 29.92.
		ud_decimal[UD_PRESSURE]=(pref==0?0:2);
		// ======================
		pref = Integer.parseInt(prefs.getString("weight", "0"));
		String[] unid_weight={"kg", "lb", }; 
		double[] val_weight={1, 2.204623, }; 
		ud_texto[UD_WEIGHT]=unid_weight[pref];
		ud_factor[UD_WEIGHT]=val_weight[pref];
		ud_decimal[UD_WEIGHT]=0;
		// ======================
		pref = Integer.parseInt(prefs.getString("arm", "0"));
		String[] unid_arm={"cm", "in", "m"}; 
		double[] val_arm={1, 0.393701, 0.01}; 
		ud_texto[UD_ARM]=unid_arm[pref];
		ud_factor[UD_ARM]=val_arm[pref];
		// cm and in take one decimal and m takes three, so 95 cm shows as 0.950 m.
		ud_decimal[UD_ARM]=(pref<2?1:3);
		// ======================
		pref = Integer.parseInt(prefs.getString("speed", "0"));
		String[] unid_speed={"kts", "kmh", "mph"}; 
		double[] val_speed={1, 1.852, 1.150779}; 
		ud_texto[UD_SPEED]=unid_speed[pref];
		ud_factor[UD_SPEED]=val_speed[pref];
		ud_decimal[UD_SPEED]=0;
		// ======================
		pref = Integer.parseInt(prefs.getString("wind_speed", "0"));
		String[] unid_wind_speed={"kts", "kmh", "mph"}; 
		double[] val_wind_speed={1, 1.852, 1.150779}; 
		ud_texto[UD_WIND_SPEED]=unid_wind_speed[pref];
		ud_factor[UD_WIND_SPEED]=val_wind_speed[pref];
		ud_decimal[UD_WIND_SPEED]=0;
		// ======================
		pref = Integer.parseInt(prefs.getString("vs", "0"));
		String[] unid_vs={"fpm", "mpm", "m/s"}; 
		double[] val_vs={1, 0.3048, 0.00508}; 
		ud_texto[UD_VS]=unid_vs[pref];
		ud_factor[UD_VS]=val_vs[pref]; 
		// m/s needs two decimals because 500 fpm is only 2.54 m/s.
		ud_decimal[UD_VS]=(pref<2?0:2);
		// ======================
		pref = Integer.parseInt(prefs.getString("fuel", "0"));
		String[] unid_fuel={"L.", "gal", "gal(UK)"}; 
		double[] val_fuel={1.0, 0.264172, 0.219969, }; 
		ud_texto[UD_FUEL]=unid_fuel[pref];
		ud_factor[UD_FUEL]=val_fuel[pref];
		// Litres are shown whole, while either gallon keeps one decimal.
		ud_decimal[UD_FUEL]=(pref==0?0:1);
		// ======================
		pref = Integer.parseInt(prefs.getString("ff", "0"));
		String[] unid_ff={"LPH", "GPH"}; 
		double[] val_ff={1, 0.264172, }; 
		ud_texto[UD_FF]=unid_ff[pref];
		ud_factor[UD_FF]=val_ff[pref];
		ud_decimal[UD_FF]=(pref==0?0:1);	
		// ======================
		pref = Integer.parseInt(prefs.getString("fuel_density", "0"));
		String[] unid_fuel_density={"kg/l", "lb/g", "lb/g(UK)"}; 
		double[] val_fuel_density={1.0, 8.345404, 10.022413, }; 
		ud_texto[UD_FUEL_DENSITY]=unid_fuel_density[pref];
		ud_factor[UD_FUEL_DENSITY]=val_fuel_density[pref]; 
		ud_decimal[UD_FUEL_DENSITY]=3;	
		// ======================
		ud_texto[UD_DEGREES]="\u00ba"; 
		// Degrees have no preference: the factor stays 1 and only the label is set.
		ud_factor[UD_DEGREES]=1; 
		ud_decimal[UD_DEGREES]=0;	
		// ======================
		pref = Integer.parseInt(prefs.getString("temp", "0"));
		String[] unid_temp={"\u00baC", "\u00baF", }; 
		// The 1.8 factor alone does not convert temperatures; cambia_ud adds 32 after it and
		// vuelve_ud subtracts 32 before dividing.
		double[] val_temp={1, 1.8, }; 
		ud_texto[UD_TEMP]=unid_temp[pref];
		ud_factor[UD_TEMP]=val_temp[pref];
		ud_decimal[UD_TEMP]=0;
				
	}
	//	===============================================================================================================

	//	===============================================================================================================
	public static String f_time (double time){
		// Turns a count of minutes into "h:mm". Negatives become 0, hours are neither padded nor
		// capped, and fractions of a minute are dropped, so 125.7 gives 2 and 5 and prints "2:05".
		int horas;
		int minutos;
		String vuelve;

		if (time<0)
			time=0;
		
		horas=(int) (time/60);
		minutos = (int) (time - (horas*60));
		vuelve=horas+":";
		if (minutos<10)
			vuelve+="0";
		vuelve+=minutos;
		return vuelve;
	}
		/**
		 * Copies the first six values into a fresh static array shared by every instance, so later
		 * edits to the caller's array do not reach puntos. Fewer than six values throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void escribe_puntos(double[] _puntos) {
			puntos = new double[6]; 
			for (int i=0; i<6; i++)
				puntos[i] = _puntos[i]; 
		}
		// =============================================================
		//Carga la tabla de Wpt de estabilidad
		public void carga_tabla(String perf, boolean como) {
			// perf holds one record per line, either W,est###,brazo,masa,deposito,capacidad or
			// S,normal_masa,normal_brazo,uti_masa,uti_brazo. cuenta counts each kind so the arrays
			// can be sized to fit, and lines of any other kind are skipped.
			int num_est = cuenta("\nW,", perf); 
			int num_sob = cuenta("\nS,", perf); 
			// With como true every array gets ten slots whatever the counts, so at most ten W and
			// ten S records fit; with false each group is sized to its count.
			if (como == true) {
				est = new String[10]; 		 // 0  
				brazo = new double[10]; 	 // 1 
				masa = new double[10]; 		 // 2
				deposito = new int[10]; 	 // 3 
				capacidad = new double[10];  // 4
				//  sobre **************
				normal_masa = new double[10];   
				normal_brazo = new double[10];   
				uti_masa = new double[10];   
				uti_brazo = new double[10];  
			} else {
				est = new String[num_est]; 		 // 0  
				brazo = new double[num_est]; 	 // 1 
				masa = new double[num_est]; 		 // 2
				deposito = new int[num_est]; 	 // 3 
				capacidad = new double[num_est];  // 4
				//  sobre **************
				normal_masa = new double[num_sob];   
				normal_brazo = new double[num_sob];   
				uti_masa = new double[num_sob];   
				uti_brazo = new double[num_sob];   
			}
			// i_c and i_a are the next free slots in the W and S arrays, each advanced once per
			// parsed record.
			int i_c = 0; 
			int i_a = 0; 
	        int at;
			String lin;
			String cad;
			// Each pass cuts the first line off perf. Only text followed by a newline is taken as
			// a line, so the last record needs a trailing newline to be read.
			while ((perf !="" && perf !="\n") && (perf.contains("\n"))){
				at=perf.indexOf("\n");
				lin=perf.substring(0, at);
				if (perf !="\n")
					perf=perf.substring(at+1);
				if (lin.startsWith("W") == true){
					lin=lin.substring(2); //   elimina "W,"
					// est ends at the ###, marker rather than at a comma, so it may contain
					// commas: "W,A, B###,95.0,77,0,0" gives est "A, B", brazo 95.0, masa 77,
					// deposito 0 and capacidad 0. A line without the marker throws
					// StringIndexOutOfBoundsException.
					at=(lin.indexOf("###,"));
					cad=(lin.substring(0, at));  // est
					est[i_c]=cad.trim();
					lin=lin.substring(at+4); //   elimina "cad,"
					at=(lin.indexOf(","));
					cad=(lin.substring(0, at));  // brazo
					brazo[i_c]=Double.parseDouble(cad.trim());
					lin=lin.substring(at+1); //   elimina "cad,"
					at=(lin.indexOf(","));
					cad=(lin.substring(0, at));  // masa
					masa[i_c]=Double.parseDouble(cad.trim());
					lin=lin.substring(at+1); //   elimina "cad,"
					at=(lin.indexOf(","));
					cad=(lin.substring(0, at));  // deposito
					// deposito must be an integer literal; "0.0" here throws
					// NumberFormatException, unlike the double fields.
					deposito[i_c]=Integer.parseInt(cad.trim());
					lin=lin.substring(at+1); //   elimina "cad,"
					cad=(lin);  // capacidad
					capacidad[i_c]=Double.parseDouble(cad.trim());
					i_c++;
				} else if (lin.startsWith("S") == true) {
					// S records carry no name, just four comma-separated numbers, the last running
					// to the end of the line.
					lin=lin.substring(2); //   elimina "S,"
					at=(lin.indexOf(","));
					cad=(lin.substring(0, at));  // normal_masa
					normal_masa[i_a]=Double.parseDouble(cad.trim());
					lin=lin.substring(at+1); //   elimina "cad,"
					at=(lin.indexOf(","));
					cad=(lin.substring(0, at));  // normal_brazo
					normal_brazo[i_a]=Double.parseDouble(cad.trim());
					lin=lin.substring(at+1); //   elimina "cad,"
					at=(lin.indexOf(","));
					cad=(lin.substring(0, at));  // uti_masa
					uti_masa[i_a]=Double.parseDouble(cad.trim());
					lin=lin.substring(at+1); //   elimina "cad,"
					cad=(lin);  // uti_brazo 
					uti_brazo[i_a]=Double.parseDouble(cad.trim());
					i_a++;
				}
			}
		}

		//	=========== ===============================
		private int cuenta(String busca, String cad) {
			// Counts non-overlapping occurrences of busca. The newline added in front lets a
			// record on the first line match "\nW,", so "W,a\nS,b\nW,c\n" counts 2 for "\nW,".
			int n = 0; 
			cad = "\n"+cad; 
			while (cad.contains(busca) == true) {
				n++; 
				cad=cad.substring(cad.indexOf(busca)+busca.length());
			}
			return n;
		}
		//	===============================================================================================================
		public static String format_dec4(double ll) {
			// Always prints six fraction digits and at least one integer digit, with no grouping,
			// so 1.5 gives "1.500000".
			DecimalFormat f_ff = new DecimalFormat("####0.000000");
			String vuelve = f_ff.format(ll).replace(",", ".");
			return vuelve;
		}
		//	===============================================================================================================
		public static String format_latlon(double ll) {
			// Gives the same text as format_dec4, so -3.7 gives "-3.700000", and also writes an
			// info log line on each call.
			DecimalFormat f_latlon = new DecimalFormat("###0.000000");
			String vuelve = f_latlon.format(ll).replace(",", ".");
			Log.i("->QRouting", " ************** vuelve************* " + vuelve);
			return vuelve;
		}
		// === =============================================================================================================================
	
	static double[] puntos;
	
	static boolean demo;
	static double[] da; 
	static double[] pa;
	static double[] dist;
	static double[] time;
	static double[] consumo;
	static double[] dist_ascenso; 
	static double[] time_ascenso; 
	static double[] consumo_ascenso;
	static double[] acu_time;
	static double[] acu_dist;
	static double[] acu_consumo;
	static double[] alt_real;
	static double[] alt;
	static double[] ff;
	static double[] varmag;
	static double[] gs;
	static double[] tas;
	static double[] th;
	static double[] tc;
	
	
}
