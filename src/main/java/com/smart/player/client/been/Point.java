package com.smart.player.client.been;

import java.io.Serializable;

/**
 * Serializable ordered-song record; equality is by songNum only, like Download, so list remove and
 * contains match on song number.
 */
public class Point implements Serializable {
	private static final long serialVersionUID = 1L;
	private int songNum;
	private String songName;
	private String singer;

	public Point() {

	}

	/**
	 * Builds a match key. For example, list.remove(new Point(12)) removes the entry whose songNum
	 * is 12, whatever its name or singer.
	 */
	public Point(int songNum) {
		this.songNum = songNum;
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

	@Override
	public boolean equals(Object o) {
		if (o instanceof Point) {
			return this.songNum == ((Point) o).songNum;
		} else {
			// For any object that is not a Point this falls back to identity, so it is always
			// false.
			return super.equals(o);
		}
	}

}
