/*
 * Serializable song record with a download id, song number, name and singer, whose equality
 * depends on the song number alone.
 */
package com.smart.player.client.been;

import java.io.Serializable;

public class Download implements Serializable {
	private static final long serialVersionUID = 1L;
	private int downloadId;
	private int songNum;
	private String songName;
	private String singer;

	public Download() {

	}

	public Download(int songNum) {
		this.songNum = songNum;
	}

	public Download(int downloadId, int songNum, String songName, String singer) {
		this.downloadId = downloadId;
		this.songNum = songNum;
		this.songName = songName;
		this.singer = singer;
	}

	public Download(int songNum, String songName, String singer) {
		this.songNum = songNum;
		this.songName = songName;
		this.singer = singer;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public int getSongNum() {
		return songNum;
	}

	public void setSongNum(int songNum) {
		this.songNum = songNum;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	/**
	 * Only songNum is compared, so new Download(1, 42, "a", "b").equals(new Download(42)) is true;
	 * List.contains, indexOf and remove(Object) on DownloadList's list match by this rule.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Download) {
			Download s = (Download) o;
			return this.songNum == s.songNum;
		} else {
			// A non-Download or null argument falls to Object.equals, which is identity, so the
			// result is false.
			return super.equals(o);
		}
	}

}
