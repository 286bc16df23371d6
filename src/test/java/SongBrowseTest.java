/*
 * Exercises the song browsing views by the queries the box records on the HTTP port and the rows
 * the screen then shows. Each test enters song mode, opens a view, and waits on queries and on the
 * names helper or page label. This is needed because results arrive asynchronously. The last test
 * calls SongUtil and SingerUtil directly to check the fields their queries carry, the zero
 * returned with no box, and how a bare page-count reply is read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.deep.SongModeScreen;
import com.smart.player.client.myinterface.impl.SongScreenService;
import com.smart.player.client.util.SingerUtil;
import com.smart.player.client.util.SongUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Browsing songs: by name, singer, language, category, ranking, and the cloud. */
public class SongBrowseTest extends BoxTest {

	private static final int HTTP = KtvBox.HTTP_PORT;

	/**
	 * Reads the given view id from each current row, so one helper serves song names or singer
	 * names.
	 */
	private static List<String> names(SongModeScreen screen, int id) {
		List<String> names = new ArrayList<>();
		for (View row : rows(screen)) {
			names.add(text(row, id));
		}
		return names;
	}

	private static String page(SongModeScreen screen) {
		return ((TextView) screen.findViewById(R.id.page)).getText().toString();
	}

	@Test
	public void byNameFiltersByWordCountAndInitialsAndPages() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		click(screen, R.id.song_name);
		rows(screen, 9);
		waitFor(() -> page(screen).startsWith("1/3"));
		click(screen, R.id.next_page);
		waitFor(() -> page(screen).startsWith("2/3"));

		// Word count and initials combine: typing d is sent upper-cased as py=D next to words=2,
		// with no button press.
		click(screen, R.id.two_words);
		waitForBox(HTTP, "GetSongList", "words=2");
		EditText initials = screen.findViewById(R.id.pin_yin_search);
		initials.setText("d");
		waitForBox(HTTP, "GetSongList", "words=2", "py=D");
		waitFor(() -> names(screen, R.id.song_name).equals(List.of("稻香")));
		assertTrue(page(screen).startsWith("1/1"));

		// With no match, the total-page query still goes out, the label reads 0/0 and the grid is
		// empty.
		initials.setText("zz");
		waitForBox(HTTP, "GetSongTotalPage", "py=ZZ");
		waitFor(() -> page(screen).startsWith("0/0"));
		assertEquals(0, rows(screen).size());

		// Switching to the cloud keeps both filters, which are sent with GetCloundTotalPage.
		click(screen, R.id.find_song);
		assertEquals("CloundFragment", SongScreenService.currentFragmentName);
		waitForBox(HTTP, "GetCloundTotalPage", "words=2", "py=ZZ");
	}

	@Test
	public void bySingerTypeThenSingerShowsTheirSongs() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		click(screen, R.id.singer);
		waitFor(() -> rows(screen).size() == 8);
		click(screen, R.id.band);
		// The band type is sent as area=ATP with six=组合.
		waitForBox(HTTP, "GetSingerList", "area=ATP", "six=组合");
		waitFor(() -> names(screen, R.id.singer_name).equals(List.of("Beyond", "凤凰传奇")));
		ImageView photo = rows(screen).get(0).findViewById(R.id.singer_photo);
		// Photos load after the names, so the first row's image is polled until it is set.
		waitFor(() -> photo.getDrawable() != null);

		// Clicking the grid's second child opens that singer, titles the screen with the name and
		// lists their songs, which the four-word filter then narrows.
		GridView grid = find(screen.findViewById(R.id.center), GridView.class).get(0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("凤凰传奇", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		waitFor(() -> names(screen, R.id.song_name).equals(List.of("最炫民族风", "月亮之上")));
		click(screen, R.id.four_words);
		waitFor(() -> names(screen, R.id.song_name).equals(List.of("月亮之上")));
	}

	@Test
	public void byLanguageShowsThatLanguagesSongs() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		click(screen, R.id.language);
		click(screen, R.id.cantonese);
		assertEquals(screen.getString(R.string.cantonese), ((TextView) screen.findViewById(R.id.title)).getText().toString());
		waitFor(() -> names(screen, R.id.song_name).equals(List.of("海阔天空", "光辉岁月")));
		click(screen, R.id.find_song);
		// The cloud list keeps the chosen language, sent as language=2.
		waitForBox(HTTP, "GetCloundList", "language=2");
		waitFor(() -> names(screen, R.id.song_name).equals(List.of("富士山下")));
	}

	@Test
	public void byCategoryFlipsThenShowsThatCategory() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		click(screen, R.id.sort);
		click(screen, R.id.chorus);
		// Choosing a category reaches the detail fragment asynchronously, so the fragment name is
		// polled rather than asserted once.
		waitFor(() -> "SortDetailFragment".equals(SongScreenService.currentFragmentName));
		waitForBox(HTTP, "GetSongList", "type=合唱");
		waitFor(() -> names(screen, R.id.song_name).equals(List.of("明天会更好")));
		click(screen, R.id.find_song);
		waitFor(() -> names(screen, R.id.song_name).equals(List.of("对面的女孩看过来")));
	}

	@Test
	public void rankingListsTheMostPlayedFirst() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		click(screen, R.id.ranking);
		waitFor(() -> rows(screen).size() == 9);
		// Only the first three rows are compared, in order, with the most played first.
		assertEquals(List.of("晴天", "海阔天空", "月亮代表我的心"), names(screen, R.id.song_name).subList(0, 3));
		waitFor(() -> page(screen).startsWith("1/3"));
		click(screen, R.id.next_page);
		waitFor(() -> page(screen).startsWith("2/3"));

		// back on screen, the reloaded pager shows the page that the label names
		ViewPager pager = find(screen.findViewById(R.id.center), ViewPager.class).get(0);
		PagerAdapter before = pager.getAdapter();
		// Pause, stop, restart and resume replace the pager adapter; the new one must open at item
		// 1, the second page, matching the 2/3 label.
		started.get(0).pause().stop().restart().resume();
		waitFor(() -> pager.getAdapter() != before);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(page(screen).startsWith("2/3"));
	}

	@Test
	public void leavingRightAfterAWordTapQueriesNothing() throws Exception {
		SongModeScreen screen = enterMode(R.id.song_mode, SongModeScreen.class);
		click(screen, R.id.song_name);
		rows(screen, 9);
		click(screen, R.id.two_words);
		click(screen, R.id.home);
		// Looper time, a real second and another idle give any delayed query a chance; words=2
		// must never reach the box.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, count(HTTP, "words=2"));
	}

	@Test
	public void queriesCarryTheirFiltersAndPageRepliesAreRead() throws Exception {
		startBox(false);
		Context context = RuntimeEnvironment.getApplication();
		// Each query carries every filter passed in, with pageSize=9 for songs and pageSize=8 for
		// singers, and the box's reply is returned as the count.
		assertEquals(1, SongUtil.getInstance().getSongTotalPage(context, 2, 1, "流行", "周杰伦", "Q"));
		waitForBox(HTTP, "GetSongTotalPage {", "words=2", "language=1", "type=流行", "singer=周杰伦", "py=Q", "pageSize=9");
		assertEquals(1, SingerUtil.getInstance().getSingerTotal(context, "", "STP", "港台"));
		waitForBox(HTTP, "GetSingerTotalPage {", "six=STP", "area=港台", "pageSize=8");
		// With the box stopped, the call returns 0.
		box.stop();
		assertEquals(0, SongUtil.getInstance().getSongTotalPage(context, 0, 0, "", "", ""));

		// A plain HttpServer on the HTTP port answers every path with a space, 4 and a newline;
		// the result 4 shows that the surrounding whitespace is ignored.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP), 0);
		server.createContext("/", exchange -> {
			byte[] body = " 4\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			assertEquals(4, SongUtil.getInstance().getSongTotalPage(context, 0, 0, "", "", ""));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}
}
