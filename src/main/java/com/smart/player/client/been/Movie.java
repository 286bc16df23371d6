package com.smart.player.client.been;

import java.io.Serializable;

/**
 * Serializable movie record; id names the cover image and is sent to play the movie.
 */
public class Movie implements Serializable {
	/**
	 * Fixed so that movies serialized earlier still read back. Until the setters run, id is 0 and
	 * title and info are null.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String info;

	public Movie() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
