/*
 * Tests the waypoint list (fich_wpt) and its editor (edit_wpt) through their views. Before each
 * test the database is installed and seeded with three waypoints and four plan-1 Flp rows that
 * name waypoint 0, and the main screen is started. list() opens the list from the intent that the
 * waypoint button started, and editor() builds an editor from the intent that the list started for
 * a result. The test passes the editor's result code back to the list with receiveResult, and
 * reads the list through rows as "name|longname;".
 */
package com.DrabeTec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The waypoint list and its editor, and the waypoint import. */
public class WaypointTest extends Screens {
	/**
	 * aux1 to aux3 are always empty strings here; the arguments are wpt, descrip, tipo, lat, lon,
	 * varmag and alt, in that order.
	 */
	private static final String INSERT = "insert into Waypoints (wpt, descrip, tipo, aux1, aux2, aux3, lat, lon, varmag, alt)"
			+ " values (?, ?, ?, '', '', '', ?, ?, ?, ?)";
	private DrabeTec main;

	@Before
	public void waypoints() throws Exception {
		installDb();
		sql(INSERT, "LEMD", "Madrid", 1, 40.472, -3.561, -1, 1998);
		sql(INSERT, "LEBL", "Barcelona", 1, 41.297, 2.078, 1, 14);
		sql(INSERT, "CJN", "Castejon", 5, 40.372, -2.547, 0, 2900);
		// Four Flp rows: the add test checks that this count does not change, and the delete test
		// adds a fifth row.
		for (int i = 1; i <= 4; i++)
			sql("insert into Flp (flp, pos, wpt) values (1, ?, 0)", i);
		main = start(true);
	}

	/** The list as the waypoint button opens it. */
	private fich_wpt list() {
		main.findViewById(R.id.waypoint).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// performClick only records the started intent, so the list activity is built from it
		// here.
		return Robolectric.buildActivity(fich_wpt.class, intent).setup().get();
	}

	private static String rows(Activity list) {
		ListView lv = list.findViewById(R.id.myListView);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Passing no convertView makes the adapter inflate a fresh row for each position.
			View row = lv.getAdapter().getView(i, null, lv);
			out.append(((TextView) row.findViewById(R.id.name)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.longname)).getText()).append(';');
		}
		return out.toString();
	}

	private static void tap(Activity list, int position) {
		ListView lv = list.findViewById(R.id.myListView);
		lv.performItemClick(null, position, position);
	}

	private static void search(fich_wpt list, String text) {
		((EditText) list.findViewById(R.id.myEditText)).setText(text);
		list.findViewById(R.id.go).performClick();
	}

	/**
	 * Gives the row's _id as text without query's ";", to compare with int extras written as "" +
	 * n.
	 */
	private static String id(String wpt) {
		return query("select _id from Waypoints where wpt = ?", wpt).replace(";", "");
	}

	/** The editor that the list opened, started as Android starts it. */
	private static edit_wpt editor(IntentForResult opened) {
		return Robolectric.buildActivity(edit_wpt.class, opened.intent).setup().get();
	}

	private static void type(Activity editor, int field, String text) {
		((EditText) editor.findViewById(field)).setText(text);
	}

	private static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void browseNeedsTheDatabaseAndListsFiftyInNameOrder() throws Exception {
		// Rows come in name order, CJN, LEBL, LEMD, and the name column shows the type's name:
		// tipo 5 is "VOR/DME" and tipo 1 is "Aeropuerto".
		assertEquals("VOR/DME|CJN - Castejon;Aeropuerto|LEBL - Barcelona;Aeropuerto|LEMD - Madrid;", rows(list()));
		for (int i = 10; i < 60; i++)
			sql(INSERT, "Z" + i, "", 13, 0, 0, 0, 0);
		ListView lv = list().findViewById(R.id.myListView);
		// With 53 waypoints only the first 50 are listed.
		assertEquals(50, lv.getAdapter().getCount());

		// Without the database the button shows copia_primero and starts nothing.
		qrouting("QRouting.db").delete();
		main.findViewById(R.id.waypoint).performClick();
		assertEquals(str(R.string.copia_primero), latestMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void searchFromTheTextOrAnywhereInTheName() {
		fich_wpt list = list();
		// "leb" matches no name exactly, yet the list shows LEBL and LEMD: the search starts from
		// that text in name order.
		search(list, "leb");
		assertEquals("Aeropuerto|LEBL - Barcelona;Aeropuerto|LEMD - Madrid;", rows(list));
		// With the checkbox on, "md" is looked for anywhere in the name, and the Enter key runs
		// the same search as the go button.
		list.findViewById(R.id.checkbox).performClick();
		EditText text = list.findViewById(R.id.myEditText);
		text.setText("md");
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Aeropuerto|LEMD - Madrid;", rows(list));
		// An empty search leaves the last result listed.
		search(list, "");
		assertEquals("Aeropuerto|LEMD - Madrid;", rows(list));
	}

	@Test
	public void addOpensTheBlankRowCancelRemovesItAcceptStoresIt() {
		fich_wpt list = list();
		// Menu item 6 adds a blank waypoint and opens the editor on its _id, passed as NWPT.
		shadowOf(list).clickMenuItem(6);
		IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(id(""), "" + opened.intent.getIntExtra("NWPT", -1));
		edit_wpt editor = editor(opened);
		assertEquals("", ((EditText) editor.findViewById(R.id.edest3)).getText().toString());
		editor.findViewById(R.id.cancelar).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		// A cancelled result makes the list remove the blank row: three waypoints again, with the
		// Flp rows unchanged.
		shadowOf(list).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		assertEquals("3;", query("select count(*) from Waypoints"));
		assertEquals("4;", query("select count(*) from Flp"));

		shadowOf(list).clickMenuItem(6);
		opened = shadowOf(list).getNextStartedActivityForResult();
		editor = editor(opened);
		// Accepting stores the name in upper case, the latitude, and tipo 13, which the list shows
		// as "Usuario".
		type(editor, R.id.edest3, "nuevo");
		type(editor, R.id.edest7, "40.5");
		editor.findViewById(R.id.aceptar).performClick();
		assertTrue(ShadowToast.showedToast("Cambios guardados"));
		back(editor);
		shadowOf(list).receiveResult(opened.intent, shadowOf(editor).getResultCode(), null);
		assertEquals("NUEVO,40.5,13;", query("select wpt, lat, tipo from Waypoints where _id = ?", id("NUEVO")));
		assertTrue(rows(list).contains("Usuario|NUEVO - ;"));
	}

	@Test
	public void editShowsTheRowStoresAcceptAndAsksOnBack() {
		fich_wpt list = list();
		// Position 1 is LEBL in name order.
		tap(list, 1);
		IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(id("LEBL"), "" + opened.intent.getIntExtra("NWPT", -1));
		edit_wpt editor = editor(opened);
		assertEquals("LEBL", ((EditText) editor.findViewById(R.id.edest3)).getText().toString());
		assertEquals("41.297", ((EditText) editor.findViewById(R.id.edest7)).getText().toString());
		assertEquals("14", ((EditText) editor.findViewById(R.id.edest10)).getText().toString());
		// The altitude label shows the unit in use, feet by default.
		assertEquals("Altitud: (ft)", ((TextView) editor.findViewById(R.id.est10)).getText().toString());
		// Back with nothing changed ends with RESULT_FIRST_USER and asks nothing.
		back(editor);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(editor).getResultCode());
		assertNotEquals("\u00bfGuardar cambios?", latestMessage());
		type(editor, R.id.edest3, "lebl2");
		((Spinner) editor.findViewById(R.id.Spinner01)).setSelection(3);
		idle();
		editor.findViewById(R.id.aceptar).performClick();
		assertTrue(ShadowToast.showedToast("Cambios guardados"));
		assertEquals("LEBL2,4;", query("select wpt, tipo from Waypoints where _id = ?", id("LEBL2")));

		// After a change, back asks whether to save, and yes writes the edest4 text into aux1.
		type(editor, R.id.edest4, "torre");
		back(editor);
		assertEquals("\u00bfGuardar cambios?", latestMessage());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("torre;", query("select aux1 from Waypoints where wpt = 'LEBL2'"));
		shadowOf(list).receiveResult(opened.intent, shadowOf(editor).getResultCode(), null);
		assertTrue(rows(list).contains("VOR|LEBL2 - Barcelona;"));

		// Context item 4 on row 0 opens the editor for CJN.
		list.onContextItemSelected(contextItem(4, 0));
		assertEquals(id("CJN"), "" + shadowOf(list).getNextStartedActivityForResult().intent.getIntExtra("NWPT", -1));

		// A second editor, recreated as on rotation, keeps unsaved text in edest5.
		ActivityController<edit_wpt> turned = Robolectric.buildActivity(edit_wpt.class, opened.intent).setup();
		type(turned.get(), R.id.edest5, "sin guardar");
		turned.recreate();
		assertEquals("sin guardar", ((EditText) turned.get().findViewById(R.id.edest5)).getText().toString());
	}

	@Test
	public void deleteKeepsAWaypointInUseAndAsksForOthers() {
		// A plan-2 Flp row names LEMD, at row 2 of the list, so deleting LEMD is refused.
		sql("insert into Flp (flp, pos, wpt) values (2, 0, ?)", id("LEMD"));
		fich_wpt list = list();
		list.onContextItemSelected(contextItem(8, 2));
		assertEquals("No se puede borrar el Waypoint\nporque aparece en alguna ruta", latestMessage());
		// CJN at row 0 is in no route, so the list asks first: no keeps it and yes deletes it,
		// leaving the Flp rows unchanged.
		list.onContextItemSelected(contextItem(8, 0));
		assertEquals("\u00bfBorrar el Waypoint?", latestMessage());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("CJN;LEBL;LEMD;", query("select wpt from Waypoints order by wpt"));
		list.onContextItemSelected(contextItem(8, 0));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("LEBL;LEMD;", query("select wpt from Waypoints order by wpt"));
		assertEquals("5;", query("select count(*) from Flp"));
		assertFalse(rows(list).contains("CJN"));
	}

	@Test
	public void mapViewerGetsTheWaypoint() {
		fich_wpt list = list();
		// Context item 5 sends the row-1 waypoint, LEBL, with its coordinates to the offline map
		// intent.
		list.onContextItemSelected(contextItem(5, 1));
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals("com.oruxmaps.VIEW_MAP_OFFLINE", map.getAction());
		assertArrayEquals(new double[] {41.297}, map.getDoubleArrayExtra("targetLat"), 0);
		assertArrayEquals(new double[] {2.078}, map.getDoubleArrayExtra("targetLon"), 0);
		assertArrayEquals(new String[] {"LEBL"}, map.getStringArrayExtra("targetName"));
	}

	@Test
	public void pickReturnsTheIdAndOffersNoAdd() {
		// VUELVE set to true opens the list for picking: the add item 6 is hidden and item 7 is
		// shown.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), fich_wpt.class).putExtra("VUELVE", true);
		// Touch mode is switched on only for this test and switched back at its end.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		fich_wpt list = Robolectric.buildActivity(fich_wpt.class, pick).setup().get();
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(6).isVisible());
		assertTrue(menu.findItem(7).isVisible());
		shadowOf(list).clickMenuItem(7);
		shadowOf(list).clickMenuItem(8);
		// Menu items 7 and 8 start no editor in this mode.
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		tap(list, 2);
		// Tapping a row sets the waypoint's _id as the result code and finishes the list.
		assertEquals(id("LEMD"), "" + shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
	}

	@Test
	public void importReplacesTheWaypointsFromAndroidTxt() throws Exception {
		new File("/sdcard/QRouting").mkdirs();
		// Each android.txt record is "-" and then wpt, descrip, tipo, aux1 to aux3, lat, lon,
		// varmag and alt. The third record breaks off after its description, so the import stops
		// there and shows the last line it read, "Cortado".
		Files.write(new File("/sdcard/QRouting/android.txt").toPath(), ("-\nLEVC\nValencia\n1\na\nb\nc\n39.489\n-0.481\n0\n240\n"
				+ "-\nVLC\nVillanueva\n5\n\n\n\n39.5\n-0.6\n1\n300\n" + "-\nHALF\nCortado\n").getBytes("ISO-8859-1"));
		fich_wpt list = list();
		shadowOf(list).clickMenuItem(2);
		assertEquals("Cortado", latestMessage());
		// The seeded waypoints are replaced: only the two complete records are listed.
		assertEquals("Aeropuerto|LEVC - Valencia;VOR/DME|VLC - Villanueva;", rows(list));
		assertEquals("LEVC,Valencia,1,a,b,c,39.489,-0.481,0,240;", query(
				"select wpt, descrip, tipo, aux1, aux2, aux3, lat, lon, varmag, alt from Waypoints where wpt = 'LEVC'"));
	}
}
