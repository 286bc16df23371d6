/*
 * Holds one process-wide static list of Download items; both setters add rather than replace, and
 * the getter returns that same live list.
 */
package com.smart.player.client.been;

import java.util.ArrayList;
import java.util.List;

public class DownloadList {

	private static List<Download> mDownloadList = new ArrayList<Download>();

	public static void setDowmloadList(Download mDownload) {
		mDownloadList.add(mDownload);
	}

	public static void setDowmloadList(int index, Download mDownload) {
		mDownloadList.add(index, mDownload);
	}

	public static List<Download> getDowmloadList() {
		return mDownloadList;
	}
}
