import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the app through the manifest's launcher intent, with the settings pointed at
 * 127.0.0.1 and the box already running (java stubs/box/KtvBox.java), waits until the sync dialog
 * closes on the box's answer, prints what the screen shows, and ends. Not part of the test suite:
 * mvn -B test -Dtest=AppStart
 */
public class AppStart extends BoxTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// Starts whichever activity the manifest marks as the launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		controller = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
		Dialog sync = ShadowDialog.getLatestDialog();
		// Stops waiting when the sync dialog closes, or when another dialog (the disconnect one)
		// takes its place.
		waitFor(() -> !sync.isShowing() || ShadowDialog.getLatestDialog() != sync);
		// A different latest dialog means the connection failed.
		if (ShadowDialog.getLatestDialog() != sync) {
			throw new AssertionError("no box answered: start it with java stubs/box/KtvBox.java");
		}
		// the first heartbeat answer sets the light switches
		long end = System.currentTimeMillis() + 3000;
		// Three real seconds with the looper idling, so the heartbeat answer can reach the
		// switches.
		waitFor(() -> System.currentTimeMillis() > end);
		System.out.println("== " + launch.getComponent().getShortClassName() + " connected; the screen shows:");
		print(controller.get().getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Checked before TextView, because a CompoundButton is itself a TextView.
		if (view instanceof CompoundButton) {
			System.out.println("   [" + (((CompoundButton) view).isChecked() ? "on " : "off") + "] "
					+ ((TextView) view).getText());
		} else if (view instanceof TextView) {
			System.out.println("   " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
