/*
 * Serializable song record holding a long id, number, name, singer and an int status, with plain
 * setters and no validation or equals override.
 */
package com.smart.player.client.been;

import java.io.Serializable;

public class Song implements Serializable {
	private static final long serialVersionUID = 1L;
	private long songId;
	private int songNum;
	private String songName;
	private String singer;
	/**
	 * Starts at 0 unless passed to the five-argument constructor or set.
	 */
	private int songStatus;

	public Song() {

	}
	
	/**
	 * Takes an int, widened to long, whereas Clound's one-argument constructor takes a long;
	 * values past the int range need the five-argument constructor or setSongId.
	 */
	public Song(int songId) {
		this.songId = songId;
	}

	public Song(long songId, int songNum, String songName, String singer,
			int songStatus) {
		this.songId = songId;
		this.songNum = songNum;
		this.songName = songName;
		this.singer = singer;
		this.songStatus = songStatus;
	}

	public long getSongId() {
		return songId;
	}

	public void setSongId(long songId) {
		this.songId = songId;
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

	public int getSongStatus() {
		return songStatus;
	}

	public void setSongStatus(int songStatus) {
		this.songStatus = songStatus;
	}
}
