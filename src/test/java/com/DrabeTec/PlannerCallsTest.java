/*
 * Tests the DBAdapter and Tapp calls directly, without their screens. Before each test the app
 * starts with no database installed and a DBAdapter is opened on the activity; that open creates
 * an empty database and shows the "Creating empty DATABASE" toast. The adapter is closed after
 * each test. Tests seed rows with sql and read columns back with query, each row as "a,b;". The
 * unit tests store a preference and call Tapp.init_unidades before cambia_ud or vuelve_ud, so that
 * the chosen unit is in effect; carga_tabla fills static arrays of Tapp that the tests then read.
 */
package com.DrabeTec;

import android.database.Cursor;
import android.database.SQLException;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The flight-plan, route, aircraft and unit calls that the planner's other screens make. */
public class PlannerCallsTest extends Screens {
	/**
	 * The started activity is the context for the adapter, the preferences and the EditText
	 * entries.
	 */
	private DrabeTec main;
	private DBAdapter db;

	/** The app started, then DBAdapter opened as its screens open it, on no database yet. */
	@Before
	public void open() {
		main = start(true);
		db = new DBAdapter(main);
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Counts a cursor's rows and closes it, so no test leaves a cursor open.
	 */
	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void flightPlanLinesFromAPositionAndTheDestination() {
		assertTrue(ShadowToast.showedToast("Creating empty DATABASE"));
		// Plan 1 gets positions 0 to 3 with _id 1 to 4; the next insert is plan 2's only row, _id
		// 5 at position 2, already marked as destination.
		for (int pos = 0; pos < 4; pos++)
			sql("insert into Flp (flp, pos, wpt, destino) values (1, ?, ?, 0)", pos, 10 + pos);
		sql("insert into Flp (flp, pos, wpt, destino) values (2, 2, 20, 1)");
		// The three update_aDestino calls set plan 1's rows at position 2 and after, and leave
		// positions 0 and 1 and plan 2 untouched; updateAlt then changes only the position-0 row,
		// as the expected string shows.
		assertTrue(db.update_aDestinoAlt(1, 2, 5500));
		assertTrue(db.update_aDestinoWind(1, 2, 20, 270));
		assertTrue(db.update_aDestinoQNH(1, 2, 1020, 15));
		assertTrue(db.updateAlt(1, 3000));
		assertEquals("0,3000,null,null,null;1,null,null,null,null;2,5500,20,270,1020;"
				+ "3,5500,20,270,1020;2,null,null,null,null;", query("select pos, alt, ws, wd, qnh from Flp"));

		// After these two calls the destination rows are _id 4 and plan 2's _id 5.
		db.update_PonDestino(1, 3);
		db.update_PonDestino(1, 4);
		assertEquals("4;5;", query("select _id from Flp where destino = 1"));
		assertEquals(3, count(db.getFlpItemsDestinoCursor(1)));
		// Moving _id 4 to position 9 makes it the last line getAllFlpItemsCursor(1) returns, with
		// 4 in its first column.
		assertTrue(db.updatePos(4, 9));
		Cursor lines = db.getAllFlpItemsCursor(1);
		lines.moveToLast();
		assertEquals(4, lines.getInt(0));
		lines.close();
		// removeLineas(1) deletes every plan-1 row and leaves plan 2's row, _id 5.
		assertTrue(db.removeLineas(1));
		assertEquals("5;", query("select _id from Flp"));
	}

	@Test
	public void routesKeepTheWeightsNotGiven() {
		// Weights 1 to 10 make any weight that an update leaves alone easy to recognise.
		sql("insert into Route (route, avion, peso1, peso2, peso3, peso4, peso5, peso6, peso7, peso8, peso9, peso10)"
				+ " values ('R', 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10)");
		// Three weights overwrite peso1 to peso3 only, so peso4 stays 4 and peso10 stays 10; 120
		// goes to comb_inicial.
		assertTrue(db.updatePesos(1, new double[] {50, 60, 70}, 120));
		assertTrue(db.updateRoute(1, "LEMD-LEBL", 2));
		assertTrue(db.updateRouteConsumos(1, 2, 8, 40, 50, 30, 105, 12));
		assertEquals("LEMD-LEBL,2,50,60,70,4,10,120,50,12;", query(
				"select route, avion, peso1, peso2, peso3, peso4, peso10, comb_inicial, comb_total, comb_altern from Route"));
		// getRouteConAvioCursor(2) finds the route because updateRoute has just set its aircraft
		// to 2.
		assertEquals(1, count(db.getRouteConAvioCursor(2)));
		assertEquals(1, count(db.getAllRouteItemsCursor()));
		assertTrue(db.removeRoute(1));
		assertEquals(0, count(db.getAllRouteItemsCursor()));
	}

	@Test
	public void aircraftImportFromAndroidAvioTxt() throws Exception {
		new File("/sdcard/QRouting").mkdirs();
		// Each aircraft starts at a "===" line, followed by tnum, type, three lines the query does
		// not read, taxi, F or V, precio and rodaje; every later line up to the next "===" is
		// added to perfor with a newline. So F gives cl_acum 0 and V gives 1, and the second
		// record's perfor is "fin\n".
		Files.write(new File("/sdcard/QRouting/android_avio.txt").toPath(), ("===\nEC-ABC\nC172\nCessna 172\nAeroclub\nLEMD\n5.5\nF\n"
				+ "120.5\n10\nW,Piloto###,95.0,77,0,0\nS,1000,90,1100,95\n===\nEC-XYZ\nPA28\nPiper\nAeroclub\nLEBL\n4\nV\n100\n8\n"
				+ "fin").getBytes("ISO-8859-1"));
		// importa_avio returns the last line it read, here "fin".
		assertEquals("fin", db.importa_avio());
		assertEquals("EC-ABC,C172,5.5,0,120.5,10,W,Piloto###,95.0,77,0,0\nS,1000,90,1100,95\n;EC-XYZ,PA28,4,1,100,8,fin\n;",
				query("select tnum, type, taxi, cl_acum, precio, rodaje, perfor from Aviones"));
		assertEquals(2, count(db.getAllAvionItemsCursor()));
		assertTrue(db.removeAvio(1));
		assertEquals("EC-XYZ;", query("select tnum from Aviones"));
	}

	@Test
	public void importsWithoutTheirFileLeaveEmptyTables() {
		sql("insert into Aviones (tnum) values ('OLD')");
		sql("insert into Waypoints (wpt) values ('OLD')");
		// With no import file both imports return "error 345" and still empty their tables, so the
		// OLD rows are gone.
		assertEquals("error 345", db.importa_avio());
		assertEquals("error 345", db.importa_wpt());
		assertEquals("0;0;", query("select count(*) from Aviones union all select count(*) from Waypoints"));
	}

	@Test
	public void missingRowsThrowAndNoBlankRowGivesZero() {
		// On the new empty database buscar_ult_vacio returns 0.
		assertEquals(0, db.buscar_ult_vacio());
		try {
			// Asking for a row that does not exist, _id 7, throws SQLException instead of
			// returning null.
			db.getWptItem(7);
			fail();
		} catch (SQLException expected) { }
		try {
			db.setCursorToFlpItem(7);
			fail();
		} catch (SQLException expected) { }
	}

	@Test
	public void unitsAreShownInTheChosenUnitAndReadBack() {
		// Altitude preference "1" selects metres: 1000 ft times 0.3048 is 304.8, shown rounded as
		// "305 m".
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("altitude", "1").commit();
		Tapp.init_unidades(main);
		assertEquals("305 m", Tapp.cambia_ud(1000, Tapp.UD_ALTITUDE, true));
		EditText entry = new EditText(main);
		entry.setText("305");
		// When the entry still reads exactly what cambia_ud showed, vuelve_ud returns the stored
		// 1000, so the rounding on screen never changes the value; any other entry, such as 400,
		// is converted back, 400 / 0.3048.
		assertEquals(1000, Tapp.vuelve_ud(entry, Tapp.UD_ALTITUDE, 1000), 0);
		entry.setText("400");
		assertEquals(400 / 0.3048, Tapp.vuelve_ud(entry, Tapp.UD_ALTITUDE, 1000), 1e-9);
		// f_time takes minutes and writes hours:minutes: 125 gives 2 h 5 min.
		assertEquals("2:05", Tapp.f_time(125));

		// A W line holds a name up to "###" (commas allowed), arm, mass, tank flag and capacity;
		// an S line gives normal_masa from its first number and uti_brazo from its last. With
		// false, each array holds just the entries given.
		new Tapp().carga_tabla("W,Piloto, copiloto###,95.5,150,0,0\nW,Combustible###,110,0,1,150\nS,1000,90,1100,95\n", false);
		assertArrayEquals(new String[] {"Piloto, copiloto", "Combustible"}, Tapp.est);
		assertArrayEquals(new double[] {95.5, 110}, Tapp.brazo, 0);
		assertArrayEquals(new double[] {150, 0}, Tapp.masa, 0);
		assertArrayEquals(new int[] {0, 1}, Tapp.deposito);
		assertArrayEquals(new double[] {0, 150}, Tapp.capacidad, 0);
		assertArrayEquals(new double[] {1000}, Tapp.normal_masa, 0);
		assertArrayEquals(new double[] {95}, Tapp.uti_brazo, 0);
	}

	@Test
	public void unitRulesPressureTemperatureEmptyEntryTimeAndTableSize() {
		// Temperature preference "1" selects Fahrenheit: 20 °C × 1.8 + 32 = 68, and an entry of 50
		// reads back as (50 − 32) / 1.8 = 10.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("temp", "1").commit();
		Tapp.init_unidades(main);
		EditText entry = new EditText(main);
		// A stored pressure of 0 shows as 1013 hPa, and typing that 1013 back gives 0.
		assertEquals("1013 hPa", Tapp.cambia_ud(0, Tapp.UD_PRESSURE, true));
		entry.setText("1013");
		assertEquals(0, Tapp.vuelve_ud(entry, Tapp.UD_PRESSURE, 0), 0);
		assertEquals("68", Tapp.cambia_ud(20, Tapp.UD_TEMP, false));
		entry.setText("50");
		assertEquals(10, Tapp.vuelve_ud(entry, Tapp.UD_TEMP, 20), 1e-9);
		entry.setText("");
		// An empty entry reads back as 0, not as the stored 1000.
		assertEquals(0, Tapp.vuelve_ud(entry, Tapp.UD_PRESSURE, 1000), 0);
		// Negative minutes show as "0:00".
		assertEquals("0:00", Tapp.f_time(-3));
		assertEquals("1:00", Tapp.f_time(60));

		// With true, the arrays are sized 10 whatever the text holds, and lines that are not W or
		// S lines, such as "Nota", are skipped.
		new Tapp().carga_tabla("Nota\nW,Piloto###,95,77,0,0\n", true);
		assertEquals(10, Tapp.est.length);
		assertEquals("Piloto", Tapp.est[0]);
		assertEquals(10, Tapp.uti_masa.length);
	}
}
