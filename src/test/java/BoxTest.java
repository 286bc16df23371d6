import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.smart.player.client.been.ControlerServiceIp;
import com.smart.player.client.been.KtvSwitch;
import com.smart.player.client.been.SongServiceIp;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Points the app's settings at this machine, runs the stand-in box, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTest {

	protected KtvBox box;
	protected ActivityController<? extends Activity> controller;

	/** Both addresses at this machine, as the settings dialog saves them; the box is not started. */
	@Before
	public void pointAtThisMachine() {
		Context context = RuntimeEnvironment.getApplication();
		ControlerServiceIp.persistControlerServerIp(context, "127.0.0.1");
		SongServiceIp.persistSongServerIp(context, "127.0.0.1");
	}

	protected void startBox(boolean ktvSwitch) throws Exception {
		KtvSwitch.persistKtvSwitch(RuntimeEnvironment.getApplication(), ktvSwitch);
		box = new KtvBox().start();
	}

	@After
	public void stopAll() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (box != null) {
			box.stop();
		}
	}

	/** Idles the main looper, fake time in small steps, until the condition holds or 15 s pass. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Waits until the box has received a message on the port that contains the text. */
	protected void waitForBox(int port, String text) throws InterruptedException {
		waitFor(() -> box.received.stream().anyMatch(line -> line.startsWith(port + " ") && line.contains(text)));
	}
}
