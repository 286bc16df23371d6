/*
 * Checks the air-conditioning, sound and external-source screens by the messages the box records
 * on the control port. Most tests start the box, open Home, click an entry, take the started
 * activity with startNext, and wait for the expected cmd_cotent. The air-conditioning tests also
 * read the temperature stored by KTDegree and the degree drawable shown for it. The last test runs
 * two screens with no box to check that a click only raises the msg toast.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.KTDegree;
import com.smart.player.client.deep.Home;
import com.smart.player.client.deep.KtControlScreen;
import com.smart.player.client.deep.PeripheralsKeyScreen;
import com.smart.player.client.deep.PeripheralsScreen;
import com.smart.player.client.deep.VolumnControlScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The room screens send over Home's control connection. */
public class RoomScreensTest extends BoxTest {

	private static final int CONTROL = KtvBox.CONTROL_PORT;

	/**
	 * Returns the resource id the degree view's background was created from, so a test can name
	 * the drawable for the shown temperature.
	 */
	private int degreeImage(KtControlScreen screen) {
		return shadowOf(screen.findViewById(R.id.degree).getBackground()).getCreatedFromResId();
	}

	@Test
	public void airConditioningStepsTheTemperatureInModesOneAndTwo() throws Exception {
		startBox(false);
		Home home = startHome();
		click(home, R.id.kt_control);
		KtControlScreen screen = startNext(home, KtControlScreen.class);
		// With nothing stored, the screen starts at sixteen degrees.
		assertEquals(R.drawable.sixteen_degree, degreeImage(screen));

		// One step up sends 17, and the screen both stores and shows it.
		click(screen, R.id.degree_add);
		waitForBox(CONTROL, "\"cmd_cotent\":\"17\"");
		assertEquals(17, KTDegree.getDegree(screen));
		assertEquals(R.drawable.seventeen_degree, degreeImage(screen));

		// In mode 3 a further degree_add adds no 2217 message: the count stays at one after
		// refrigeration mode 1 is chosen again.
		click(screen, R.id.dehumidification);
		waitForBox(CONTROL, "\"cmd_cotent\":\"3\"");
		click(screen, R.id.degree_add);
		click(screen, R.id.refrigeration);
		waitForBox(CONTROL, "\"cmd_cotent\":\"1\"");
		assertEquals(1, count(CONTROL, "2217"));
		// Two steps down from 17 send 16 twice, so 2217 reaches three and the degree stays 16, the
		// lower bound.
		click(screen, R.id.degree_red);
		click(screen, R.id.degree_red);
		waitFor(() -> count(CONTROL, "2217") == 3);
		assertEquals(2, count(CONTROL, "\"cmd_cotent\":\"16\""));
		assertEquals(16, KTDegree.getDegree(screen));

		// The wind text sent is the string resource itself.
		click(screen, R.id.middle_wind);
		waitForBox(CONTROL, "\"cmd_cotent\":\"" + screen.getString(R.string.middle_wind) + "\"");
		click(screen, R.id.kt_switch);
		waitForBox(CONTROL, "{\"cmd_type\":2212}");
		click(screen, R.id.back);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void storedTemperatureIsShownAndKeptWithinTheTopBound() throws Exception {
		// Storing 31 before the screen starts makes it show 31; adding at 31 sends 31 again and
		// keeps it, so 31 is the top bound.
		KTDegree.persistDegree(RuntimeEnvironment.getApplication(), 31);
		startBox(false);
		KtControlScreen screen = Robolectric.buildActivity(KtControlScreen.class).setup().get();
		assertEquals(R.drawable.thirty_one_degree, degreeImage(screen));
		click(screen, R.id.degree_add);
		waitForBox(CONTROL, "\"cmd_cotent\":\"31\"");
		assertEquals(31, KTDegree.getDegree(screen));
	}

	@Test
	public void soundButtonsSendTheirTextForSongsOrMovies() throws Exception {
		startBox(false);
		Home home = startHome();
		click(home, R.id.volumn_control);
		VolumnControlScreen screen = startNext(home, VolumnControlScreen.class);
		// Index 1 of the compound drawables is the top one, which must be set.
		assertNotNull(((TextView) screen.findViewById(R.id.rising_tone)).getCompoundDrawables()[1]);
		// Song buttons prefix AMPS and movie buttons prefix AMPM, followed by the key text.
		click(screen, R.id.song_volumn_add);
		waitForBox(CONTROL, "\"cmd_cotent\":\"AMPS,VOL+\"");
		click(screen, R.id.movie_volumn_red);
		waitForBox(CONTROL, "\"cmd_cotent\":\"AMPM,VOL-\"");
		click(screen, R.id.flat_tone);
		waitForBox(CONTROL, "\"cmd_cotent\":\"AMPS," + screen.getString(R.string.flat_tone) + "\"");
	}

	@Test
	public void externalSourcesOpenTheKeypadInTheirMode() throws Exception {
		startBox(false);
		Home home = startHome();
		click(home, R.id.peripherals_mode);
		PeripheralsScreen screen = startNext(home, PeripheralsScreen.class);
		// Each row holds a button id, the cmd_type it sends and the object extra the keypad must
		// receive.
		int[][] modes = {{R.id.dvd_mode, 2208, 3}, {R.id.tv_mode, 2209, 4}};
		for (int[] mode : modes) {
			click(screen, mode[0]);
			// the confirming button is the negative one
			press(DialogInterface.BUTTON_NEGATIVE);
			waitForBox(CONTROL, "{\"cmd_type\":" + mode[1] + "}");
			Intent keypad = shadowOf(screen).getNextStartedActivity();
			assertEquals(PeripheralsKeyScreen.class.getName(), keypad.getComponent().getClassName());
			// The default of -1 makes a missing extra fail the comparison.
			assertEquals(mode[2], keypad.getIntExtra("object", -1));
		}
	}

	@Test
	public void keypadSendsEachKeyAfterItsAnimation() throws Exception {
		startBox(false);
		Home home = startHome();
		// The keypad is built directly with object 3, so each key is sent as 3, a comma, then the
		// key text.
		PeripheralsKeyScreen keypad = Robolectric.buildActivity(PeripheralsKeyScreen.class,
				new Intent(home, PeripheralsKeyScreen.class).putExtra("object", 3)).setup().get();
		click(keypad, R.id.peripherals_ok);
		waitForBox(CONTROL, "\"cmd_cotent\":\"3,OK\"");
		// The in/out key alternates: the first tap sends into_warehouse and the second sends
		// out_warehouse.
		click(keypad, R.id.peripherals_in_out);
		waitForBox(CONTROL, "\"cmd_cotent\":\"3," + keypad.getString(R.string.into_warehouse) + "\"");
		click(keypad, R.id.peripherals_in_out);
		waitForBox(CONTROL, "\"cmd_cotent\":\"3," + keypad.getString(R.string.out_warehouse) + "\"");
		click(keypad, R.id.peripherals_power_adjust);
		// Power adjust starts the sound screen only later, so the test polls for the started
		// activity before startNext takes it.
		waitFor(() -> shadowOf(keypad).peekNextStartedActivity() != null);
		startNext(keypad, VolumnControlScreen.class);
		click(keypad, R.id.back);
		assertTrue(keypad.isFinishing());
	}

	@Test
	public void withoutAConnectionTheScreensOnlyToast() throws Exception {
		// No box is started, so the switch only shows the msg toast.
		KtControlScreen screen = Robolectric.buildActivity(KtControlScreen.class).setup().get();
		click(screen, R.id.kt_switch);
		assertEquals(screen.getString(R.string.msg), ShadowToast.getTextOfLatestToast());
		VolumnControlScreen sound = Robolectric.buildActivity(VolumnControlScreen.class).setup().get();
		// The toast is reset between screens so that the check reads the sound screen's own toast,
		// and that screen must stay open.
		ShadowToast.reset();
		click(sound, R.id.mac_add);
		assertEquals(sound.getString(R.string.msg), ShadowToast.getTextOfLatestToast());
		assertFalse(sound.isFinishing());
	}
}
