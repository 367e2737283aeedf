/*
 * Starts the app's launcher activity under Robolectric the way the launcher would, then prints its
 * view tree as an indented outline. Each view gets one line: its class, its resource name if the
 * app defines one, its text if it has any, and its check mark if it is checkable. The listed
 * activity is resolved from the manifest, so the printout always follows whatever activity the
 * manifest marks as launcher.
 */
package com.bravavik.scankey;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): runs the app in Robolectric as Android starts it, opens the activity that
 * the manifest names as launcher and prints what its screen shows. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Limiting the query to this package means only this app's launcher activity can match;
		// get(0) throws if the manifest declares none.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() drives create, start and resume, so the layout is inflated and attached before
		// it is printed.
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		System.out.println("== " + activity.getTitle() + " (" + cls.getSimpleName() + ")");
		// android.R.id.content is the frame that holds the activity's own layout, so the window
		// decor above it is left out.
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		String line = view.getClass().getSimpleName();
		// Ids above 0x7f000000 belong to the app's own package, so only those are looked up by
		// name; views without an id skip the lookup.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof CompoundButton) {
			line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
		}
		System.out.println(indent + line);
		// Each level of nesting adds two spaces, so children print under their parent.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
