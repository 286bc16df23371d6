package com.smart.player.client.been;

import java.io.Serializable;

/**
 * Singer record as the song server lists it.
 */
public class Singer implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Also names the singer's photo file, which SingerAdapter loads as SINGER_PHOTO + name +
	 * ".jpg".
	 */
	private String singerName;

	public Singer() {

	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

}
