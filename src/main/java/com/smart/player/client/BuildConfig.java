package com.smart.player.client;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
