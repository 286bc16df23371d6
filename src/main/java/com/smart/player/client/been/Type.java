package com.smart.player.client.been;

import java.io.Serializable;

/**
 * Serializable id and name pair, both public and mutable.
 */
public class Type implements Serializable {
	private static final long serialVersionUID = 1L;
	public String typeId;
	public String typeName;

	public Type(String id, String name) {
		this.typeId = id;
		this.typeName = name;
	}
}
