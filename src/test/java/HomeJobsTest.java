/*
 * Each test starts the box, with the KTV switch off unless it says otherwise, opens Home through
 * startHome, and drives Home's controls by id. Results are checked on the box's side with
 * waitForBox and count on the control port, or on the app's side through the next started
 * activity, the dialogs, the saved settings and the toasts. The tables pair each control with the
 * cmd_type it must send. The last test stops and restarts the box to walk through the disconnect
 * dialog's buttons.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.smart.player.client.R;
import com.smart.player.client.been.ControlerServiceIp;
import com.smart.player.client.been.KtvSwitch;
import com.smart.player.client.been.SongServiceIp;
import com.smart.player.client.deep.Home;
import com.smart.player.client.deep.KtControlScreen;
import com.smart.player.client.deep.PeripheralsKeyScreen;
import com.smart.player.client.deep.PeripheralsScreen;
import com.smart.player.client.deep.SongModeScreen;
import com.smart.player.client.deep.VolumnControlScreen;
import com.smart.player.client.dialodg.ProjectorControlDialodg;
import com.smart.player.client.dialodg.SettingDialodg;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's jobs against the box: lights, shut down, settings, projector, room modes, reconnect. */
public class HomeJobsTest extends BoxTest {

	private static final int CONTROL = KtvBox.CONTROL_PORT;

	@Test
	public void lightsAreSentAndTheSwitchesFollowTheBox() throws Exception {
		startBox(false);
		Home home = startHome();
		// Each row pairs a control id with the cmd_type it must send. Waiting after each click
		// makes sure that click's code arrived before the next click.
		int[][] buttons = {{R.id.bright_switch, 2211}, {R.id.soft_switch, 2219}, {R.id.dynamic_switch, 2220},
				{R.id.dimmer_bright_add, 2223}, {R.id.dimmer_bright_red, 2224}, {R.id.dimmer_soft_add, 2225},
				{R.id.dimmer_soft_red, 2226}};
		for (int[] button : buttons) {
			click(home, button[0]);
			waitForBox(CONTROL, "\"cmd_type\":" + button[1]);
		}
		// the box's lights went from 101 to 010
		ToggleButton bright = home.findViewById(R.id.bright_switch);
		ToggleButton soft = home.findViewById(R.id.soft_switch);
		ToggleButton dynamic = home.findViewById(R.id.dynamic_switch);
		// All three are checked in one condition, because the switches follow the box's answer,
		// which comes some time after the clicks.
		waitFor(() -> !bright.isChecked() && soft.isChecked() && !dynamic.isChecked());
	}

	@Test
	public void lightStatesAreReadByPosition() throws Exception {
		startBox(false);
		Home home = startHome();
		// lightControl is called directly with a state string whose characters stand for bright,
		// soft and dynamic in that order.
		home.lightControl("010");
		assertFalse(((ToggleButton) home.findViewById(R.id.bright_switch)).isChecked());
		assertTrue(((ToggleButton) home.findViewById(R.id.soft_switch)).isChecked());
		assertFalse(((ToggleButton) home.findViewById(R.id.dynamic_switch)).isChecked());
		// In "120" soft's position holds '2', and the switch reads that as off.
		home.lightControl("120");
		assertFalse(((ToggleButton) home.findViewById(R.id.soft_switch)).isChecked());
	}

	@Test
	public void shutDownIsSentOnlyWhenConfirmed() throws Exception {
		startBox(false);
		Home home = startHome();
		// The first round is cancelled, so the count of exactly one at the end shows that the
		// negative button sent nothing.
		click(home, R.id.system_close);
		press(DialogInterface.BUTTON_NEGATIVE);
		click(home, R.id.system_close);
		press(DialogInterface.BUTTON_POSITIVE);
		waitForBox(CONTROL, "2210");
		assertEquals(1, count(CONTROL, "2210"));
	}

	@Test
	public void settingsShowTheSavedValuesAndSaveOnlyValidAddresses() throws Exception {
		startBox(false);
		Home home = startHome();
		click(home, R.id.system_setting);
		SettingDialodg dialog = (SettingDialodg) ShadowDialog.getLatestDialog();
		EditText controlHost = dialog.findViewById(R.id.control_host_ip);
		EditText jukebox = dialog.findViewById(R.id.jukebox_ip);
		CheckBox ktv = dialog.findViewById(R.id.ktv_switch);
		// These are the values pointAtThisMachine and startBox(false) saved before Home started.
		assertEquals("127.0.0.1", controlHost.getText().toString());
		assertEquals("127.0.0.1", jukebox.getText().toString());
		assertFalse(ktv.isChecked());

		// KTV is ticked first, so the switch still reading false after the rejected saves shows
		// that a failed sure stores none of the three.
		ktv.setChecked(true);
		// Empty, three parts, a part above 255 and a name all fail the IPv4 pattern.
		for (String bad : new String[] {"", "10.0.0", "256.1.1.1", "host"}) {
			controlHost.setText(bad);
			dialog.findViewById(R.id.sure).performClick();
			assertEquals(home.getString(R.string.control_host_error_hint), controlHost.getError());
		}
		// A valid control host with an empty jukebox still saves nothing: the old control host is
		// read back below.
		controlHost.setText("127.0.0.2");
		jukebox.setText("");
		dialog.findViewById(R.id.sure).performClick();
		assertEquals(home.getString(R.string.jukebox_ip_error_hint), jukebox.getError());
		assertTrue(dialog.isShowing());
		assertEquals("127.0.0.1", ControlerServiceIp.getControlerServerIp(home));
		assertFalse(KtvSwitch.getKtvSwitch(home));

		jukebox.setText(" 127.0.0.3 ");
		dialog.findViewById(R.id.sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("127.0.0.2", ControlerServiceIp.getControlerServerIp(home));
		assertEquals("127.0.0.3", SongServiceIp.getSongServerIp(home));
		assertTrue(KtvSwitch.getKtvSwitch(home));

		// A fresh dialog shows the saved values; an edit followed by cancel leaves the stored host
		// unchanged.
		click(home, R.id.system_setting);
		dialog = (SettingDialodg) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.control_host_ip)).setText("127.0.0.9");
		dialog.findViewById(R.id.cancle).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("127.0.0.2", ControlerServiceIp.getControlerServerIp(home));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void settingsShowAWholeAddressThatReadsOnItsField() throws Exception {
		startBox(false);
		Home home = startHome();
		click(home, R.id.system_setting);
		EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.control_host_ip);
		field.setText("192.168.100.200");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(field.getLayout().getLineWidth(0)
				<= field.getWidth() - field.getCompoundPaddingLeft() - field.getCompoundPaddingRight());
		Bitmap back = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
		field.getBackground().setBounds(0, 0, field.getWidth(), field.getHeight());
		field.getBackground().draw(new Canvas(back));
		float fieldLuminance = Color.luminance(back.getPixel(field.getWidth() / 2, field.getHeight() / 2));
		assertTrue(Math.abs(fieldLuminance - Color.luminance(field.getCurrentTextColor())) > 0.5f);
	}

	@Test
	public void projectorButtonsSendTheirCodes() throws Exception {
		startBox(false);
		Home home = startHome();
		click(home, R.id.projector_control);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProjectorControlDialodg);
		// Each projector button sends cmd_type 2300 with its own code in cmd_cotent.
		int[][] buttons = {{R.id.projector_switch, 2301}, {R.id.projector_show_switch, 2302}, {R.id.projector_back, 2303}};
		for (int[] button : buttons) {
			dialog.findViewById(button[0]).performClick();
			waitForBox(CONTROL, "\"cmd_type\":2300");
			waitForBox(CONTROL, "\"cmd_cotent\":" + button[1]);
		}
	}

	@Test
	public void roomModesFollowTheKtvSwitch() throws Exception {
		startBox(false);
		Home home = startHome();
		// Each row holds the button, the cmd_type the box must get after the confirmation, and the
		// "object" extra that PeripheralsKeyScreen receives. With KTV off every mode takes that
		// path and Home stays open.
		int[][] modes = {{R.id.song_mode, 2205, 0}, {R.id.movie_mode, 2206, 1}, {R.id.network_app, 2207, 2}};
		for (int[] mode : modes) {
			click(home, mode[0]);
			press(DialogInterface.BUTTON_POSITIVE);
			waitForBox(CONTROL, "\"cmd_type\":" + mode[1]);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(PeripheralsKeyScreen.class.getName(), next.getComponent().getClassName());
			assertEquals(mode[2], next.getIntExtra("object", -1));
		}
		assertFalse(home.isFinishing());
		// These three buttons open their screens without a confirmation dialog.
		click(home, R.id.kt_control);
		startNext(home, KtControlScreen.class);
		click(home, R.id.volumn_control);
		startNext(home, VolumnControlScreen.class);
		click(home, R.id.peripherals_mode);
		startNext(home, PeripheralsScreen.class);

		// The switch is read at click time, so turning it on without restarting Home sends song
		// mode to SongModeScreen, and Home then finishes.
		KtvSwitch.persistKtvSwitch(home, true);
		click(home, R.id.song_mode);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(SongModeScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void silentBoxShowsTheDisconnectDialogWhoseButtonsWork() throws Exception {
		startBox(false);
		Home home = startHome();
		// With the box gone, Home replaces the sync dialog with the disconnect AlertDialog. Its
		// neutral button opens the settings, which are dismissed before the next step.
		box.stop();
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog disconnect = (AlertDialog) ShadowDialog.getLatestDialog();
		disconnect.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SettingDialodg);
		ShadowDialog.getLatestDialog().dismiss();

		// A new box lets the positive button reconnect: a new sync dialog closes and the app asks
		// for 2202 again.
		box = new KtvBox().start();
		disconnect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog sync = ShadowDialog.getLatestDialog();
		waitFor(() -> !sync.isShowing());
		waitForBox(CONTROL, "2202");

		// A second stop brings a new disconnect dialog, which the negative button closes.
		box.stop();
		waitFor(() -> ShadowDialog.getLatestDialog() != sync);
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(again.isShowing());
		// The reset ensures that the latest toast comes from this light click made while
		// disconnected, which shows the msg string.
		ShadowToast.reset();
		click(home, R.id.bright_switch);
		assertEquals(home.getString(R.string.msg), ShadowToast.getTextOfLatestToast());
	}
}
