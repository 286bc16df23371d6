import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.ControlerServiceIp;
import com.smart.player.client.been.KtvSwitch;
import com.smart.player.client.been.SongServiceIp;
import com.smart.player.client.deep.Home;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Points the app's settings at this machine, runs the stand-in box, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTest {

	protected KtvBox box;
	protected ActivityController<? extends Activity> controller;
	/** The activities started with startNext, the latest first. */
	protected final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	/** Both addresses at this machine, as the settings dialog saves them; the box is not started. */
	@Before
	public void pointAtThisMachine() {
		Context context = RuntimeEnvironment.getApplication();
		// Runs before every test and saves through the same classes the settings dialog uses.
		ControlerServiceIp.persistControlerServerIp(context, "127.0.0.1");
		SongServiceIp.persistSongServerIp(context, "127.0.0.1");
	}

	protected void startBox(boolean ktvSwitch) throws Exception {
		// Saved before the box starts and before any activity reads the switch.
		KtvSwitch.persistKtvSwitch(RuntimeEnvironment.getApplication(), ktvSwitch);
		box = new KtvBox().start();
	}

	@After
	public void stopAll() throws InterruptedException {
		// The launched activity joins the list, so every activity is paused, stopped and
		// destroyed.
		if (controller != null) {
			started.add(0, controller);
		}
		for (ActivityController<? extends Activity> activity : started) {
			activity.pause().stop().destroy();
		}
		if (box != null) {
			// The box stops last, so the activities shut down while it still answers.
			box.stop();
		}
	}

	/** Launches Home and waits until the box has answered its sync. */
	protected Home startHome() throws InterruptedException {
		controller = Robolectric.buildActivity(Home.class).setup();
		Dialog sync = ShadowDialog.getLatestDialog();
		// The sync dialog is the latest one right after setup; once it closes, the box has
		// answered.
		waitFor(() -> !sync.isShowing());
		return (Home) controller.get();
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	protected <T extends Activity> T startNext(Activity from, Class<T> type) {
		// Each call takes the next intent from the queue. The assertion fails if a different
		// activity was asked for.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		started.add(0, next);
		return next.get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Enters song or movie mode from Home with the KTV switch on, and waits for the sync. */
	protected <T extends Activity> T enterMode(int button, Class<T> type) throws Exception {
		startBox(true);
		Home home = startHome();
		click(home, button);
		// Confirms the mode dialog that the button opens.
		press(DialogInterface.BUTTON_POSITIVE);
		T screen = startNext(home, type);
		Dialog sync = ShadowDialog.getLatestDialog();
		waitFor(() -> !sync.isShowing());
		return screen;
	}

	/** The views of a type under the root, in layout order, once the looper has laid them out. */
	protected static <T extends View> List<T> find(View root, Class<T> type) {
		// Idles 50 ms of fake time first, so that pending layout passes have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// isShown needs the view and all its ancestors to be visible.
		if (type.isInstance(view) && view.isShown()) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** The rows of the first grid on screen now. */
	protected static List<View> rows(Activity screen) {
		List<View> rows = new ArrayList<>();
		List<GridView> grids = find(screen.findViewById(R.id.center), GridView.class);
		// Only the children currently laid out count, not every item in the adapter. With no grid
		// on screen the list is empty.
		for (int i = 0; !grids.isEmpty() && i < grids.get(0).getChildCount(); i++) {
			rows.add(grids.get(0).getChildAt(i));
		}
		return rows;
	}

	/** The rows of the first grid on screen, once there are at least that many. */
	protected static List<View> rows(Activity screen, int atLeast) throws InterruptedException {
		waitFor(() -> rows(screen).size() >= atLeast);
		return rows(screen);
	}

	/** The text of a view in the row at that index, or "" while there is no such row. */
	protected static String text(Activity screen, int row, int id) {
		List<View> rows = rows(screen);
		// Returns "" rather than throwing, so callers can poll until the row appears.
		return rows.size() > row ? text(rows.get(row), id) : "";
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Presses a button of the latest alert dialog. */
	protected static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper, fake time in small steps, until the condition holds or 15 s pass. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The limit is real time. Each round moves fake time 50 ms and sleeps 20 ms so the socket
		// threads can make progress.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Listens on the port in the box's place, to answer the app with replies the box never writes. */
	protected static ServerSocket listen(int port) throws IOException {
		// Bound to loopback only, with a backlog of 1, because the app is the only client.
		return new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
	}

	/** Waits until the app has written a line on the connection, and returns it. */
	protected static String lineFrom(Socket app) throws Exception {
		InputStream in = app.getInputStream();
		// Polls available() so that readLine only runs once bytes are there and never blocks the
		// looper.
		waitFor(() -> {
			try {
				return in.available() > 0;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine();
	}

	/** Writes the pieces to the app one at a time, a little apart, so that each arrives in a read of its own. */
	protected static void write(Socket app, String... pieces) throws Exception {
		for (String piece : pieces) {
			app.getOutputStream().write(piece.getBytes(StandardCharsets.UTF_8));
			app.getOutputStream().flush();
			// The 100 ms gap makes each piece arrive in a read of its own.
			Thread.sleep(100);
		}
	}

	/** How many messages the box has received on the port that contain the text. */
	protected long count(int port, String text) {
		// Box lines start with the port and a space, as in CONTROL_PORT + " " + message.
		return box.received.stream().filter(line -> line.startsWith(port + " ") && line.contains(text)).count();
	}

	/** Waits until the box has received a message on the port that contains each of the texts. */
	protected void waitForBox(int port, String... texts) throws InterruptedException {
		waitFor(() -> box.received.stream().anyMatch(line -> line.startsWith(port + " ")
				&& Arrays.stream(texts).allMatch(line::contains)));
	}
}
