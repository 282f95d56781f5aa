/*
 * Robolectric tests drive the main DrabeTec screen through the Screens helpers: each test starts
 * it with start(), presses its buttons or keys, answers its dialogs, then checks the QRouting
 * folder on external storage and the database through query and sql. The copy and meteo import run
 * on a worker thread behind a progress dialog, so tests call waitDismissed before reading any
 * file. The meteo tests call installDb before start, because start-up puts meteo.sql in the folder
 * and asks the meteo question only after that. Dialog and toast shadows keep everything shown in a
 * test, so the second start in the meteo test resets them first.
 */
package com.DrabeTec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: start, copy, delete, the meteo table, the menu and the keys. */
public class MainScreenTest extends Screens {

	@Test
	public void startMakesTheFolderSetsThePathsAndShowsTheButtonsAndDisclaimer() {
		// start(false) leaves the disclaimer open so its text and button can be checked here; the
		// other tests accept it inside start.
		DrabeTec main = start(false);
		assertTrue(qrouting("").isDirectory());
		assertEquals(qrouting("QRouting.db").getAbsolutePath(), Tapp.DB_FULL_PATH);
		// With no altitude preference set, the altitude unit label is feet.
		assertEquals("ft", Tapp.ud_texto[Tapp.UD_ALTITUDE]);
		assertEquals(str(R.string.copiar_db), ((Button) main.findViewById(R.id.copiarDB)).getText());
		assertEquals(str(R.string.borrar_db), ((Button) main.findViewById(R.id.borrarDB)).getText());
		assertEquals(str(R.string.waypoints_db), ((Button) main.findViewById(R.id.waypoint)).getText());
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.disclaimer), message(disclaimer));
		assertEquals(str(R.string.aceptar), disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(disclaimer, AlertDialog.BUTTON_POSITIVE);
		assertFalse(disclaimer.isShowing());
	}

	@Test
	public void copyInstallsTheAssetOnceAndRefusesToOverwrite() throws Exception {
		DrabeTec main = start(true);
		main.findViewById(R.id.copiarDB).performClick();
		// The copy runs on a worker thread, so the file is read only after its progress dialog has
		// closed.
		waitDismissed(ShadowDialog.getLatestDialog());
		File db = qrouting("QRouting.db");
		assertArrayEquals(asset("base.mp3"), Files.readAllBytes(db.toPath()));
		// query ends each row with ";", so the four table names sorted by name come back as one
		// string.
		assertEquals("Aviones;Flp;Route;Waypoints;", query(
				"select name from sqlite_master where type = 'table' and name in ('Flp', 'Waypoints', 'Aviones', 'Route') order by name"));

		// Changing the installed database makes its bytes differ from the asset, so the
		// unchanged-bytes check after the second copy shows that nothing was written over it.
		sql("insert into Waypoints (wpt) values ('MINE')");
		byte[] before = Files.readAllBytes(db.toPath());
		main.findViewById(R.id.copiarDB).performClick();
		assertEquals(str(R.string.borra_primero), latestMessage());
		assertArrayEquals(before, Files.readAllBytes(db.toPath()));

		// Removing the file and then its now empty folder makes the next copy fail, which shows
		// the "Error copying database" toast and leaves no file.
		db.delete();
		qrouting("").delete();
		main.findViewById(R.id.copiarDB).performClick();
		waitDismissed(ShadowDialog.getLatestDialog());
		assertTrue(ShadowToast.showedToast("Error copying database"));
		assertFalse(db.exists());
	}

	@Test
	public void deleteAsksFirstAndOnlyYesDeletes() throws Exception {
		DrabeTec main = start(true);
		// With no database, delete only reports db_noexiste and asks nothing.
		main.findViewById(R.id.borrarDB).performClick();
		assertEquals(str(R.string.db_noexiste), latestMessage());

		installDb();
		main.findViewById(R.id.borrarDB).performClick();
		assertEquals(str(R.string.pregunta_borrar_db), latestMessage());
		// The negative button keeps the file; only the positive one on the same question deletes
		// it.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(qrouting("QRouting.db").exists());
		main.findViewById(R.id.borrarDB).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(qrouting("QRouting.db").exists());
	}

	/** The meteo question that start-up asked, under the disclaimer. */
	private static AlertDialog meteoQuestion() {
		// The latest alert may be a later dialog, so every shown dialog is scanned and matched on
		// its message text; null means the question was never asked.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && str(R.string.pregunta_meteo).equals(message((AlertDialog) d)))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void meteoYesImportsTheAssetAndIsNotAskedAgain() throws Exception {
		installDb();
		start(true);
		// Start-up has placed meteo.sql in the folder before the question is answered.
		assertTrue(qrouting("meteo.sql").exists());
		click(meteoQuestion(), AlertDialog.BUTTON_POSITIVE);
		waitDismissed(ShadowDialog.getLatestDialog());
		// The expected row count is the number of lines in the asset read as ISO-8859-1; split
		// drops trailing empty strings, so a final newline adds no row.
		String[] lines = new String(asset("meteo.sql"), "ISO-8859-1").split("\n");
		assertEquals(lines.length + ";", query("select count(*) from meteo"));
		assertEquals("LEMD,MAD,40.467,-3.556;", query("select icao, iata, lat, lon from meteo where _id = 1"));
		// A finished import deletes the copied meteo.sql.
		assertFalse(qrouting("meteo.sql").exists());

		// Clearing the shadows lets the second start's toast and dialogs be checked on their own:
		// with the table present it shows "Meteo Table OK" and does not ask again.
		ShadowDialog.reset();
		ShadowToast.reset();
		start(true);
		assertTrue(ShadowToast.showedToast("Meteo Table OK"));
		assertEquals(null, meteoQuestion());
		assertFalse(qrouting("meteo.sql").exists());
	}

	@Test
	public void meteoNoRemovesTheCopyAndMakesNoTable() throws Exception {
		installDb();
		start(true);
		click(meteoQuestion(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(qrouting("meteo.sql").exists());
		// Answering no leaves no meteo table in the database at Tapp.DB_FULL_PATH.
		assertFalse(DrabeTec.checkTabla_meteo(Tapp.DB_FULL_PATH));
	}

	@Test
	public void menuAndKeysAboutExitBackAndSearch() {
		final DrabeTec main = start(true);
		// Menu item 2 shows the about text; item 3 calls System.exit(0), which assertExits traps.
		shadowOf(main).clickMenuItem(2);
		assertTrue(latestMessage().contains("Versi\u00f3n 1.3"));
		assertExits(() -> shadowOf(main).clickMenuItem(3));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// onKeyDown returns true for back and asks salir_del_programa; no keeps the activity
		// running, yes exits the process.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(str(R.string.salir_del_programa), latestMessage());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertExits(() -> click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE));

		// The search key starts the offline map intent with empty latitude, longitude and name
		// arrays.
		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals("com.oruxmaps.VIEW_MAP_OFFLINE", map.getAction());
		assertEquals(0, map.getDoubleArrayExtra("targetLat").length);
		assertEquals(0, map.getDoubleArrayExtra("targetLon").length);
		assertEquals(0, map.getStringArrayExtra("targetName").length);
	}
}
