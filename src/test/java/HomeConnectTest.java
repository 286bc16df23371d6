/*
 * Checks Home's link to the control host three ways: against the running box, against a bare
 * socket that splits and joins replies, and with nothing listening. Each test builds Home and
 * follows its dialogs through ShadowDialog: a ProgressDialog while syncing, then an AlertDialog
 * when the connection fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ToggleButton;

import com.smart.player.client.R;
import com.smart.player.client.deep.Home;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job: connect to the control host. */
public class HomeConnectTest extends BoxTest {

	@Test
	public void syncDialogClosesAndSwitchesFollowTheBoxLights() throws Exception {
		startBox(false);
		controller = Robolectric.buildActivity(Home.class).setup();
		Home home = (Home) controller.get();
		Dialog sync = ShadowDialog.getLatestDialog();
		assertTrue(sync instanceof ProgressDialog);
		waitFor(() -> !sync.isShowing());
		// The switches change only when the box answers the app's 2202 request, so bright is
		// waited on before the others are asserted; on, off, on follows the box's lights by
		// position.
		waitForBox(KtvBox.CONTROL_PORT, "2202");
		ToggleButton bright = home.findViewById(R.id.bright_switch);
		ToggleButton soft = home.findViewById(R.id.soft_switch);
		ToggleButton dynamic = home.findViewById(R.id.dynamic_switch);
		waitFor(() -> bright.isChecked());
		assertFalse(soft.isChecked());
		assertTrue(dynamic.isChecked());
	}

	@Test
	public void repliesSplitOrJoinedAcrossReadsAreEachHandled() throws Exception {
		// No box is started here, so this socket takes the control port and the app connects to it
		// instead.
		try (ServerSocket host = listen(KtvBox.CONTROL_PORT)) {
			controller = Robolectric.buildActivity(Home.class).setup();
			Home home = (Home) controller.get();
			Dialog sync = ShadowDialog.getLatestDialog();
			Socket app = host.accept();
			assertTrue(lineFrom(app).contains("2201"));
			// Each reply ends its line, as the app's own messages do.
			write(app, "{\"cmd_type\":2201}\n{\"cmd_type\":22", "02,\"cmd_cotent\":\"010\"}\n");
			waitFor(() -> !sync.isShowing());
			ToggleButton soft = home.findViewById(R.id.soft_switch);
			// Soft turns on only if the app joins "22" and "02..." from two reads into one 2202
			// reply carrying "010".
			waitFor(() -> soft.isChecked());
			assertFalse(((ToggleButton) home.findViewById(R.id.bright_switch)).isChecked());
		}
	}

	@Test
	public void noBoxShowsTheDisconnectDialog() throws Exception {
		controller = Robolectric.buildActivity(Home.class).setup();
		// A ProgressDialog is also an AlertDialog, so excluding it skips the sync dialog and waits
		// for the disconnect one.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Home home = (Home) controller.get();
		assertEquals(home.getString(R.string.reConnect), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(home.getString(R.string.system_setting), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals(home.getString(R.string.cancle), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}
}
