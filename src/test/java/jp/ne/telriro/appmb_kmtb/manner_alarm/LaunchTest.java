/*
 * Finds the launcher entry declared for the package and starts that activity with the launch
 * intent. It then checks that the activity is MainActivity on the setting screen with the how-to
 * overlay hidden, and prints a one-line summary of what it shows.
 */
package jp.ne.telriro.appmb_kmtb.manner_alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherStartsTheSettingScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The class is resolved from the package's launcher entry rather than named in the test.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// Built with the launch intent, so the activity receives what the launcher would send.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

		assertTrue(activity instanceof MainActivity);
		MyRenderer renderer = AppJobsTest.renderer((MainActivity) activity);
		View howto = ((MainActivity) activity).howtov;
		assertEquals(0, renderer.ModeId);
		assertEquals(View.GONE, howto.getVisibility());

		// LTime is in seconds, so dividing by 60 prints whole minutes.
		System.out.println("Started " + cls.getSimpleName() + " (" + app.getString(R.string.app_name) + ")"
				+ ": setting screen (mode " + renderer.ModeId + "), wait " + renderer.LTime / 60 + " min"
				+ ", how-to overlay " + (howto.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ": "
				+ ((TextView) activity.findViewById(R.id.tex1)).getText());
	}
}
