/*
 * Checks three rules of song mode under Robolectric: ordered songs match by song number alone, the
 * ordered and download lists are split into pages of nine on the device, and the song socket
 * processor turns server messages into changes of the ordered list. PointList and DownloadList are
 * reached through static getters, so their entries outlive a single test unless clearLists empties
 * them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.smart.player.client.been.Download;
import com.smart.player.client.been.DownloadList;
import com.smart.player.client.been.Point;
import com.smart.player.client.been.PointList;
import com.smart.player.client.socket.SongSocketProcesser;
import com.smart.player.client.util.DownloadUtil;
import com.smart.player.client.util.PointUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules song mode rests on: point identity, local paging, the server's song messages. */
@RunWith(RobolectricTestRunner.class)
public class SongRulesTest {

	/**
	 * Runs after every test because the lists are shared static state; without it a later test
	 * would start with earlier points and its page counts would be off.
	 */
	@After
	public void clearLists() {
		PointList.getPointList().clear();
		DownloadList.getDowmloadList().clear();
	}

	@Test
	public void pointsAreEqualBySongNumberOnly() {
		Point full = new Point();
		full.setSongNum(7);
		full.setSongName("晴天");
		full.setSinger("周杰伦");
		PointList.setPointList(full);
		// A Point built from the number 7 alone is found beside the fully filled Point 7, so name
		// and singer take no part in matching.
		assertTrue(PointList.getPointList().contains(new Point(7)));
		assertFalse(PointList.getPointList().contains(new Point(8)));
		// Same number but a different class: a Point is not equal to a Download.
		assertFalse(new Point(7).equals(new Download(7)));
	}

	@Test
	public void listsArePagedLocallyByNine() {
		// An empty list has zero pages, and asking for page 1 gives an empty array rather than
		// failing.
		assertEquals(0, PointUtil.getInstance().pointTotalPage());
		assertEquals(0, PointUtil.getInstance().getCurrentPagerContent(1).length);
		for (int i = 1; i <= 10; i++) {
			PointList.setPointList(new Point(i));
			DownloadList.setDowmloadList(new Download(i));
		}
		// Ten entries at nine a page give ceil(10/9) = 2 pages: page 1 holds entries 1 to 9, page
		// 2 only entry 10.
		assertEquals(2, PointUtil.getInstance().pointTotalPage());
		assertEquals(9, PointUtil.getInstance().getCurrentPagerContent(1).length);
		assertArrayEquals(new Object[] {new Point(10)}, PointUtil.getInstance().getCurrentPagerContent(2));
		assertEquals(2, DownloadUtil.getInstance().getDownloadTotalPage());
		assertArrayEquals(new Object[] {new Download(10)}, DownloadUtil.getInstance().getCurrentPagerContent(2));
		// An eleventh point lands on page 2, which now holds 10 and 11, so pages follow the
		// current list on each call.
		PointList.setPointList(new Point(11));
		assertEquals(2, PointUtil.getInstance().getCurrentPagerContent(2).length);
	}

	/**
	 * Feeds the processor through handleMessage with the JSON object in obj, so no socket is
	 * needed.
	 */
	private static void receive(SongSocketProcesser processer, int type, Object content) throws Exception {
		Message message = new Message();
		message.obj = new JSONObject().put("cmd_type", type).put("cmd_cotent", content);
		processer.handleMessage(message);
	}

	@Test
	public void songMessagesNeedNumberNameAndSinger() throws Exception {
		SongSocketProcesser processer = new SongSocketProcesser(RuntimeEnvironment.getApplication());
		// A non-numeric song number and a message without a singer are both dropped; only the
		// third, well-formed message adds a point.
		receive(processer, 1003, "x@晴天@周杰伦");
		receive(processer, 1003, "13@晴天");
		receive(processer, 1003, "12@晴天@周杰伦");
		// The list changes asynchronously, so the test polls instead of asserting at once.
		waitForPoints(1);
		assertEquals(12, PointList.getPointList().get(0).getSongNum());
		assertEquals("周杰伦", PointList.getPointList().get(0).getSinger());

		// 1102 takes the number as an integer only
		receive(processer, 1102, "12");
		receive(processer, 1003, "14@稻香@周杰伦");
		waitForPoints(2);
		// The string "12" sent above removed nothing; the integer 12 removes song 12 and leaves
		// only 14.
		receive(processer, 1102, 12);
		assertEquals(1, PointList.getPointList().size());
		assertEquals(14, PointList.getPointList().get(0).getSongNum());
	}

	/**
	 * Polls every 10 ms for up to 5 s until the list reaches the size, then waits 50 ms more so a
	 * late extra change still fails the final assert.
	 */
	private static void waitForPoints(int size) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (PointList.getPointList().size() != size && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
		assertEquals(size, PointList.getPointList().size());
	}
}
