/*
 * Drives the movie-mode screen under Robolectric and checks what it sends to the box on the movie
 * port and on the HTTP port. Each test enters the screen with enterMode, clicks views, and then
 * waits. It waits either for the box to record a message containing given fragments, or for the
 * shown rows and page label to reach expected values, because replies arrive on other threads. The
 * titles and page helpers read the current grid and label so that those waits can poll them. The
 * last test listens on the movie port itself so that it controls exactly how reply bytes are
 * split.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.deep.Home;
import com.smart.player.client.deep.MovieModeScreen;
import com.smart.player.client.dialodg.MovieInfoDialodg;
import com.smart.player.client.dialodg.ScreeningDialodg;
import com.smart.player.client.myinterface.impl.MovieScreenService;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Movie mode against the movie player: connecting, controls, browsing, filters, search, play, back. */
public class MovieModeTest extends BoxTest {

	/**
	 * Each waitForBox and count call names the port the message must arrive on, taken from KtvBox.
	 */
	private static final int MOVIE = KtvBox.MOVIE_PORT;
	private static final int HTTP = KtvBox.HTTP_PORT;

	/**
	 * Reads the movie_name text of each row returned by rows, in row order, so a wait can compare
	 * against an exact ordered list of titles.
	 */
	private static List<String> titles(MovieModeScreen screen) {
		List<String> titles = new ArrayList<>();
		for (View tile : rows(screen)) {
			titles.add(text(tile, R.id.movie_name));
		}
		return titles;
	}

	/**
	 * Tests check only a prefix such as 1/3, so whatever follows the current/total pair does not
	 * matter.
	 */
	private static String page(MovieModeScreen screen) {
		return ((TextView) screen.findViewById(R.id.page)).getText().toString();
	}

	@Test
	public void enteringConnectsShowsTheMoviesAndReconnects() throws Exception {
		MovieModeScreen screen = enterMode(R.id.movie_mode, MovieModeScreen.class);
		// Both messages are awaited after entering, with the fragment check between them, so the
		// screen must already show MovieInfoFragment once 2002 has arrived.
		waitForBox(MOVIE, "{\"cmd_type\":2002}");
		assertEquals("MovieInfoFragment", MovieScreenService.currentFragmentName);
		waitForBox(MOVIE, "{\"cmd_type\":2001}");

		// Restarting the box drops the connection: a ProgressDialog must appear while reconnecting
		// and close afterwards, and 2002 is then sent again.
		box.stop();
		box = new KtvBox().start();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		// The dialog is captured once so that the next wait watches that same dialog rather than
		// whichever dialog is latest.
		Dialog sync = ShadowDialog.getLatestDialog();
		waitFor(() -> !sync.isShowing());
		waitForBox(MOVIE, "{\"cmd_type\":2002}");
	}

	@Test
	public void bottomBarSendsThePlayerCommands() throws Exception {
		MovieModeScreen screen = enterMode(R.id.movie_mode, MovieModeScreen.class);
		// Each pair is a button id and the cmd_type it must send; every click is followed by its
		// own wait, so a missing command fails at that button.
		int[][] buttons = {{R.id.volumn_add, 2004}, {R.id.volumn_red, 2005}, {R.id.pause_play, 2006},
				{R.id.fast_forward, 2007}, {R.id.fast_backward, 2008}, {R.id.subtitle, 2009}, {R.id.trick, 2010},
				{R.id.movie_show, 2011}, {R.id.movie_loop, 2013}};
		for (int[] button : buttons) {
			click(screen, button[0]);
			waitForBox(MOVIE, "{\"cmd_type\":" + button[1] + "}");
		}
	}

	@Test
	public void typeBarFiltersThePagedMoviesWithTheirCovers() throws Exception {
		MovieModeScreen screen = enterMode(R.id.movie_mode, MovieModeScreen.class);
		// Moving to page two before filtering lets the test see the filter reset the label to 1/1.
		waitFor(() -> rows(screen).size() == 8 && page(screen).startsWith("1/3"));
		click(screen, R.id.next_page);
		waitFor(() -> page(screen).startsWith("2/3"));
		click(screen, R.id.love_movie);
		// The type filter is sent as a GetMovieList query carrying type=爱情, and the list narrows
		// to the two matching titles.
		waitForBox(HTTP, "GetMovieList", "type=爱情");
		waitFor(() -> titles(screen).equals(List.of("那些年", "海角七号")));
		assertTrue(page(screen).startsWith("1/1"));
		// Covers are fetched separately through GetImg with their cached path.
		waitForBox(HTTP, "GetImg", "path=mnt/sata1/CACHELIBRARY/6.jpg");
		// Choosing all movies again brings back a full page of eight.
		click(screen, R.id.all_movie);
		waitFor(() -> rows(screen).size() == 8);
	}

	@Test
	public void screeningFiltersByTypeAreaAndYearAndClears() throws Exception {
		MovieModeScreen screen = enterMode(R.id.movie_mode, MovieModeScreen.class);
		click(screen, R.id.screening);
		// The area and year buttons are looked up inside their own layouts of the dialog opened by
		// the screening button.
		ScreeningDialodg dialog = (ScreeningDialodg) ShadowDialog.getLatestDialog();
		ViewGroup areas = dialog.findViewById(R.id.movie_area_layout);
		ViewGroup years = dialog.findViewById(R.id.movie_year_layout);
		areas.findViewById(R.id.movie_mainland).performClick();
		waitForBox(HTTP, "GetMovieList", "area=内地");
		years.findViewById(R.id.movie_year_eight).performClick();
		// Filters accumulate: the year query still carries the area chosen before, and the type
		// added later is sent with both.
		waitForBox(HTTP, "GetMovieList", "area=内地", "year=2008");
		waitFor(() -> titles(screen).equals(List.of("赤壁", "画皮")));
		dialog.findViewById(R.id.movie_type_layout).findViewById(R.id.ancient_costume_movie).performClick();
		waitForBox(HTTP, "GetMovieList", "type=古装", "area=内地", "year=2008");

		// Clearing turns the all choices green and returns the list to three pages of eight.
		dialog.findViewById(R.id.clear_screening).performClick();
		int green = screen.getResources().getColor(R.color.green);
		assertEquals(green, ((TextView) dialog.findViewById(R.id.all_area)).getCurrentTextColor());
		assertEquals(green, ((TextView) dialog.findViewById(R.id.all_type)).getCurrentTextColor());
		waitFor(() -> rows(screen).size() == 8 && page(screen).startsWith("1/3"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screeningClearShowsItsImageAndWordWhole() throws Exception {
		MovieModeScreen screen = enterMode(R.id.movie_mode, MovieModeScreen.class);
		click(screen, R.id.screening);
		TextView clear = ShadowDialog.getLatestDialog().findViewById(R.id.clear_screening);
		assertTrue(clear.getHeight()
				>= clear.getCompoundPaddingTop() + clear.getLayout().getHeight() + clear.getCompoundPaddingBottom());
	}

	@Test
	public void searchByInitialsKeepsEighteenLetters() throws Exception {
		MovieModeScreen screen = enterMode(R.id.movie_mode, MovieModeScreen.class);
		click(screen, R.id.movie_search);
		assertEquals("MovieSearchFragment", MovieScreenService.currentFragmentName);
		TextView spell = screen.findViewById(R.id.movie_spell);
		// Deleting from an empty field leaves it empty.
		click(screen, R.id.det);
		assertEquals("", spell.getText().toString());
		// Twenty taps on H leave eighteen letters, so input stops at eighteen; seventeen deletes
		// then leave H, and J makes HJ.
		for (int i = 0; i < 20; i++) {
			click(screen, R.id.letter_h);
		}
		assertEquals("HHHHHHHHHHHHHHHHHH", spell.getText().toString());
		for (int i = 0; i < 17; i++) {
			click(screen, R.id.det);
		}
		click(screen, R.id.letter_j);
		assertEquals("HJ", spell.getText().toString());
		// Confirming sends the initials as py=HJ, and only the matching title is listed.
		click(screen, R.id.sure);
		waitForBox(HTTP, "GetMovieList", "py=HJ");
		waitFor(() -> titles(screen).equals(List.of("海角七号")));

		// The first back returns from search to the info fragment; the second starts Home and
		// finishes the screen.
		click(screen, R.id.back);
		assertEquals("MovieInfoFragment", MovieScreenService.currentFragmentName);
		click(screen, R.id.back);
		assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aMoviesDetailsPlayItByItsId() throws Exception {
		MovieModeScreen screen = enterMode(R.id.movie_mode, MovieModeScreen.class);
		click(screen, R.id.war_movie);
		waitFor(() -> titles(screen).equals(List.of("智取威虎山")));
		// Tapping the tile's bg view opens the details dialog for that movie.
		rows(screen).get(0).findViewById(R.id.bg).performClick();
		MovieInfoDialodg dialog = (MovieInfoDialodg) ShadowDialog.getLatestDialog();
		assertEquals("智取威虎山", ((TextView) dialog.findViewById(R.id.movie_name)).getText().toString());
		assertEquals("侦察英雄杨子荣只身深入匪巢。", ((TextView) dialog.findViewById(R.id.movie_info)).getText().toString());
		waitForBox(HTTP, "GetImg", "CACHELIBRARY/4.jpg");
		dialog.findViewById(R.id.player).performClick();
		// Play sends 2012 with 4 in cmd_cotent, the same number as the cover 4.jpg fetched for
		// this movie.
		waitForBox(MOVIE, "\"cmd_type\":2012", "\"cmd_cotent\":4");
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aPauseWithoutStopKeepsTheConnection() throws Exception {
		MovieModeScreen screen = enterMode(R.id.movie_mode, MovieModeScreen.class);
		// Pause then resume on the first started controller, without stop; the next command
		// arriving shows the socket was kept.
		started.get(0).pause().resume();
		click(screen, R.id.volumn_add);
		waitForBox(MOVIE, "{\"cmd_type\":2004}");
	}

	@Test
	public void leavingRightAfterATypeTapQueriesNothing() throws Exception {
		MovieModeScreen screen = enterMode(R.id.movie_mode, MovieModeScreen.class);
		waitFor(() -> rows(screen).size() == 8);
		click(screen, R.id.love_movie);
		click(screen, R.id.movie_search);
		// Idling 500 ms of looper time, sleeping a real second for other threads, and idling again
		// gives any delayed query time to run; the type=爱情 query must still never reach the HTTP
		// port.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, count(HTTP, "type=爱情"));
	}

	@Test
	public void repliesSplitOrJoinedAcrossReadsAreEachHandled() throws Exception {
		// No box is started for this port; the test accepts the screen's connection and reads its
		// first line.
		try (ServerSocket player = listen(MOVIE)) {
			controller = Robolectric.buildActivity(MovieModeScreen.class).setup();
			Dialog sync = ShadowDialog.getLatestDialog();
			Socket app = player.accept();
			assertTrue(lineFrom(app).contains("2002"));
			// The first write holds one whole reply and half of the next, and the second write
			// finishes it; the sync dialog must still close.
			write(app, "{\"cmd_type\":2001}{\"cmd_type\":20", "02}");
			waitFor(() -> !sync.isShowing());
		}
	}
}
