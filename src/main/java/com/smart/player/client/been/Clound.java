/*
 * Serializable record of one song entry holding a long id, an int number, a name and a singer,
 * filled through constructors or setters with no checks on any value.
 */
package com.smart.player.client.been;

import java.io.Serializable;

public class Clound implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 when built with the no-arg or three-argument constructor; unlike Download there is
	 * no equals override, so two instances compare by identity.
	 */
	private long songId;
	private int songNum;
	private String songName;
	private String singer;
	
	public Clound() {
		
	}

	public Clound(long songId) {
		this.songId = songId;
	}
	
	public Clound(long songId,int songNum,String songName,String singer) {
		this.songId = songId;
		this.songNum = songNum;
		this.songName = songName;
		this.singer = singer;
	}

	public Clound(int songNum, String songName, String singer) {
		this.songNum = songNum;
		this.songName = songName;
		this.singer = singer;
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

}
