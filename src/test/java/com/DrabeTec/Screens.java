package com.DrabeTec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the app started as its launcher starts it, its files, dialogs and database
 * (query gives rows as "a,b;c,d;").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

	/** DrabeTec from the package's launch intent, its disclaimer accepted unless told. */
	static DrabeTec start(boolean accept) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.DrabeTec");
		DrabeTec main = Robolectric.buildActivity(DrabeTec.class, launch).setup().get();
		if (accept)
			click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		return main;
	}

	/** Removes the import files, at the paths the code names, and the folders that the imports make. */
	@After
	public void removeSdcardFiles() {
		for (String name : new String[] {"QRouting/android.txt", "QRouting/android_avio.txt", "QRouting/hola.txt", "QRouting", ""})
			new File("/sdcard/" + name).delete();
	}

	static File qrouting(String name) {
		return new File(Environment.getExternalStorageDirectory(), "QRouting/" + name);
	}

	static byte[] asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	/** Puts the shipped database where the copy button puts it. */
	static void installDb() throws Exception {
		qrouting("").mkdirs();
		Files.write(qrouting("QRouting.db").toPath(), asset("base.mp3"));
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	static String latestMessage() {
		return message(ShadowAlertDialog.getLatestAlertDialog());
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a worker thread to dismiss a progress dialog. */
	static void waitDismissed(Dialog dialog) throws InterruptedException {
		for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse("still working", dialog.isShowing());
	}

	static SQLiteDatabase db() {
		return SQLiteDatabase.openDatabase(qrouting("QRouting.db").getPath(), null, 0);
	}

	static void sql(String sql, Object... args) {
		SQLiteDatabase db = db();
		db.execSQL(sql, args);
		db.close();
	}

	static String query(String sql, String... args) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, args);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				out.append(i == 0 ? "" : ",").append(c.getString(i));
			out.append(";");
		}
		c.close();
		db.close();
		return out.toString();
	}

	/** A context-menu item for the list row at position. */
	static MenuItem contextItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** Runs action, which must end the process, with System.exit held off. */
	static void assertExits(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			action.run();
		} catch (Throwable t) {
			while (t.getCause() != null) t = t.getCause();
			if ("exit 0".equals(t.getMessage())) return;
			throw new AssertionError(t);
		} finally {
			System.setSecurityManager(old);
		}
		fail("the process goes on");
	}
}
