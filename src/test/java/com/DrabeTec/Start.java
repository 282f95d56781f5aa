/*
 * Starts whichever activity the package's launch intent names and prints its title, the text of
 * each button under the content view, and the latest alert dialog's message and positive button if
 * that dialog is still showing. It asserts nothing; it prints what the launcher's first screen
 * shows under Robolectric.
 */
package com.DrabeTec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does, under Robolectric, and prints what the main screen shows:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.DrabeTec");
		// The class comes from the launch intent's component, so the printout follows whatever
		// activity the manifest marks for launch.
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("Title: " + screen.getTitle());
		print((ViewGroup) screen.findViewById(android.R.id.content));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf(dialog).getMessage()
					+ " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
	}

	/**
	 * Walks the view tree depth first; Buttons are printed and not searched further, other groups
	 * are searched.
	 */
	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button) System.out.println("Button: " + ((Button) v).getText());
			else if (v instanceof ViewGroup) print((ViewGroup) v);
		}
	}
}
