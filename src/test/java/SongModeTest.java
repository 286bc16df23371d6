/*
 * Covers song mode's link on the jukebox port, and the shared ordered list in PointList that
 * replies from that port fill. Tests click rows and bar buttons, wait for the box to record each
 * command, then compare the song numbers read by ordered with the expected order. Rows are re-read
 * with rows after each step because a click can redraw the list. The last two tests listen on the
 * song port themselves, one to stop the screen just after it connects and one to split replies
 * across writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.Point;
import com.smart.player.client.been.PointList;
import com.smart.player.client.deep.Home;
import com.smart.player.client.deep.SongModeScreen;
import com.smart.player.client.myinterface.impl.SongScreenService;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Song mode against the jukebox: connecting, controls, rows, ordered list, downloads, back. */
public class SongModeTest extends BoxTest {

	private static final int SONG = KtvBox.SONG_PORT;

	@Test
	public void enteringConnectsLoadsTheListsAndShowsTheMenu() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		// Entering sends 1700, loads the ordered and download lists over HTTP and sends 1400, with
		// the screen on the home title.
		waitForBox(SONG, "{\"cmd_type\":1700}");
		waitForBox(KtvBox.HTTP_PORT, "GetPointList");
		waitForBox(KtvBox.HTTP_PORT, "GetDownloadList");
		waitForBox(SONG, "{\"cmd_type\":1400}");
		assertEquals(screen.getString(R.string.home), ((TextView) screen.findViewById(R.id.title)).getText().toString());
		// entries and names line up by index: each menu button must open its named fragment, and
		// home must bring back HomeFragment before the next button.
		int[][] entries = {{R.id.song_name}, {R.id.singer}, {R.id.language}, {R.id.sort}, {R.id.ranking}, {R.id.clound}, {R.id.download}};
		String[] names = {"SongNameFragment", "SingerFragment", "LanguageFragment", "SortFragment", "RankingFragment",
				"CloundFragment", "DownloadFragment"};
		for (int i = 0; i < names.length; i++) {
			click(screen, entries[i][0]);
			assertEquals(names[i], SongScreenService.currentFragmentName);
			click(screen, R.id.home);
			assertEquals("HomeFragment", SongScreenService.currentFragmentName);
		}

		box.stop();
		box = new KtvBox().start();
		// After the restart, the wait also requires the reconnect's 1700 to be recorded once, so
		// the dialog taken next is the one for this reconnect.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& count(SONG, "{\"cmd_type\":1700}") == 1 && ShadowDialog.getLatestDialog().isShowing());
		Dialog sync = ShadowDialog.getLatestDialog();
		waitFor(() -> !sync.isShowing());
	}

	@Test
	public void bottomBarSendsThePlayerCommands() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		// Each pair is a bar button and the cmd_type it sends, checked one at a time.
		int[][] buttons = {{R.id.mute, 1203}, {R.id.volumn_add, 1201}, {R.id.volumn_red, 1202}, {R.id.pause_play, 1103},
				{R.id.trick, 1104}, {R.id.loop, 1101}, {R.id.next, 1102}};
		for (int[] button : buttons) {
			click(screen, button[0]);
			waitForBox(SONG, "{\"cmd_type\":" + button[1] + "}");
		}
		click(screen, R.id.point);
		assertEquals("PointFragment", SongScreenService.currentFragmentName);
		// Nothing has been ordered yet, so the list behind the point view is empty.
		assertTrue(PointList.getPointList().isEmpty());
	}

	/**
	 * Lists the song numbers held by PointList in its order, which is the order the screen keeps
	 * for ordered songs.
	 */
	private static List<Integer> ordered() {
		List<Integer> numbers = new ArrayList<>();
		for (Point point : PointList.getPointList()) {
			numbers.add(point.getSongNum());
		}
		return numbers;
	}

	@Test
	public void songRowsOrderPrioritiseAndOpenTheSinger() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		click(screen, R.id.song_name);
		List<View> rows = rows(screen, 3);
		assertEquals("月亮代表我的心", text(rows.get(0), R.id.song_name));
		// Tapping a row orders 10001 with 1003, and its name turns red once the order is recorded.
		rows.get(0).findViewById(R.id.bg).performClick();
		waitForBox(SONG, "\"cmd_type\":1003", "\"cmd_cotent\":10001");
		int red = screen.getResources().getColor(R.color.red);
		waitFor(() -> ((TextView) rows(screen).get(0).findViewById(R.id.song_name)).getCurrentTextColor() == red);
		// Tapping the already ordered row again sends no second 1003; the priority button on the
		// next row sends 1004 for 10002 instead.
		rows(screen, 1).get(0).findViewById(R.id.bg).performClick();
		rows(screen, 2).get(1).findViewById(R.id.priority).performClick();
		waitForBox(SONG, "\"cmd_type\":1004", "\"cmd_cotent\":10002");
		assertEquals(1, count(SONG, "1003"));
		// the prioritised song goes behind the one playing
		assertEquals(Arrays.asList(10001, 10002), ordered());

		// The checked view on a song row opens that singer's detail, whose rows hide their own
		// checked view, and the singer's songs are queried.
		rows(screen, 3).get(2).findViewById(R.id.checked).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SingerDetailFragment", SongScreenService.currentFragmentName);
		assertEquals("周杰伦", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		List<View> singerSongs = rows(screen, 3);
		assertEquals(View.GONE, singerSongs.get(0).findViewById(R.id.checked).getVisibility());
		waitForBox(KtvBox.HTTP_PORT, "singer=周杰伦");
	}

	@Test
	public void orderedListShowsThePlayingSongAndMovesOrDeletesTheOthers() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		click(screen, R.id.song_name);
		for (int i = 0; i < 4; i++) {
			rows(screen, 4).get(i).findViewById(R.id.bg).performClick();
		}
		// Four taps order 10001 to 10004, so the ordered view shows four rows on one page.
		waitFor(() -> count(SONG, "1003") == 4);
		click(screen, R.id.point);
		List<View> rows = rows(screen, 4);
		// Row 0 is the playing song: its state reads playing and its top button is hidden.
		assertEquals(screen.getString(R.string.playing), text(rows.get(0), R.id.state));
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.top).getVisibility());
		assertTrue(((TextView) screen.findViewById(R.id.page)).getText().toString().startsWith("1/1"));

		// the song right behind the playing one is not moved
		rows.get(1).findViewById(R.id.top).performClick();
		// Only this tap sends 1001, moving 10004 up to just behind the playing song.
		rows.get(3).findViewById(R.id.top).performClick();
		waitForBox(SONG, "\"cmd_type\":1001", "\"cmd_cotent\":10004");
		assertEquals(1, count(SONG, "1001"));
		assertEquals(Arrays.asList(10001, 10004, 10002, 10003), ordered());
		waitFor(() -> text(screen, 1, R.id.song_name).equals("稻香"));

		// Deleting the third row, 10002, sends 1002 and leaves three rows.
		rows(screen, 4).get(2).findViewById(R.id.det).performClick();
		waitForBox(SONG, "\"cmd_type\":1002", "\"cmd_cotent\":10002");
		waitFor(() -> rows(screen).size() == 3);

		// the box drops the playing song and tells the app
		click(screen, R.id.next);
		// 10004 becomes row 0 once the playing song has been dropped.
		waitFor(() -> ordered().equals(Arrays.asList(10004, 10003)));
		waitFor(() -> text(screen, 0, R.id.song_name).equals("稻香"));
	}

	@Test
	public void downloadQueueShowsTheHeadDownloadingAndMovesOrDeletesTheOthers() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		click(screen, R.id.clound);
		List<View> cloud = rows(screen, 4);
		// Cloud rows start as not downloaded; tapping all four sends 1005 each, after which row 0
		// is downloading and row 1 is waiting.
		assertEquals(screen.getString(R.string.not_download), text(cloud.get(0), R.id.state));
		for (int i = 0; i < 4; i++) {
			cloud.get(i).findViewById(R.id.bg).performClick();
		}
		waitFor(() -> count(SONG, "1005") == 4);
		waitFor(() -> text(screen, 0, R.id.state).equals(screen.getString(R.string.downloading))
				&& text(screen, 1, R.id.state).equals(screen.getString(R.string.wait_download)));

		click(screen, R.id.home);
		click(screen, R.id.download);
		// The download view shows the same queue with its head downloading; as in the ordered
		// list, only the top tap on row 3 sends 1009, for 20004.
		List<View> rows = rows(screen, 4);
		assertEquals(screen.getString(R.string.downloading), text(rows.get(0), R.id.state));
		rows.get(1).findViewById(R.id.top).performClick();
		rows.get(3).findViewById(R.id.top).performClick();
		waitForBox(SONG, "\"cmd_type\":1009", "\"cmd_cotent\":20004");
		assertEquals(1, count(SONG, "1009"));
		waitFor(() -> text(screen, 1, R.id.song_name).equals("富士山下"));
		// Deleting row 3 sends 1008 for 20003 and leaves three rows.
		rows(screen, 4).get(3).findViewById(R.id.det).performClick();
		waitForBox(SONG, "\"cmd_type\":1008", "\"cmd_cotent\":20003");
		waitFor(() -> rows(screen).size() == 3);
	}

	@Test
	public void backReturnsThroughTheVisitedScreensToHome() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		click(screen, R.id.singer);
		click(screen, R.id.mainland_female);
		// Picking mainland female fills the singer grid asynchronously, so the wait polls until a
		// grid exists with three children.
		waitFor(() -> {
			List<GridView> grids = find(screen.findViewById(R.id.center), GridView.class);
			return !grids.isEmpty() && grids.get(0).getChildCount() == 3;
		});
		GridView grid = find(screen.findViewById(R.id.center), GridView.class).get(0);
		assertEquals("王菲", text(grid.getChildAt(0), R.id.singer_name));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("韩红", ((TextView) screen.findViewById(R.id.title)).getText().toString());

		// The hardware back key leaves the singer detail for the singer list, which is queried
		// again with the mainland area.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SingerFragment", SongScreenService.currentFragmentName);
		waitForBox(KtvBox.HTTP_PORT, "GetSingerList {area=内地");
		// The first back returns to HomeFragment; the second starts Home and finishes the screen.
		click(screen, R.id.back);
		assertEquals("HomeFragment", SongScreenService.currentFragmentName);
		click(screen, R.id.back);
		assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPauseWithoutStopKeepsTheConnection() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		// Pause then resume without stop must keep the socket, shown by the mute command still
		// arriving.
		started.get(0).pause().resume();
		click(screen, R.id.mute);
		waitForBox(SONG, "{\"cmd_type\":1203}");
	}

	@Test
	public void stoppingRightAfterConnectingLeavesTheDelayedFirstMessageQuiet() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of ending the run; the old
		// handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try (ServerSocket jukebox = listen(SONG)) {
			controller = Robolectric.buildActivity(SongModeScreen.class).setup();
			jukebox.accept();
			// Ten short idles let the connection settle before stopping; the 2.5-second sleep then
			// covers the delayed first message, which must raise nothing after stop.
			for (int i = 0; i < 10; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(30);
			}
			controller.pause().stop();
			Thread.sleep(2500);
			assertEquals(List.of(), crashes);
		} finally {
			// The test built this controller itself, so it destroys it here even when an assertion
			// fails.
			controller.destroy();
			controller = null;
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void repliesSplitOrJoinedAcrossReadsAreEachHandled() throws Exception {
		try (ServerSocket jukebox = listen(SONG)) {
			controller = Robolectric.buildActivity(SongModeScreen.class).setup();
			Dialog sync = ShadowDialog.getLatestDialog();
			Socket app = jukebox.accept();
			assertTrue(lineFrom(app).contains("1700"));
			// The first write carries the whole 1700 reply and the start of a 1003 message, and
			// the second write finishes it. The dialog must close and PointList must hold 10001,
			// so the split message was read as one.
			write(app, "{\"cmd_type\":1700}{\"cmd_type\":1003,\"cmd_cot", "ent\":\"10001@月亮代表我的心@邓丽君\"}");
			waitFor(() -> !sync.isShowing() && ordered().equals(Arrays.asList(10001)));
		}
	}
}
