/*
 * Song and singer page sizes, 9 and 8, left non-final so any code may change them.
 */
package com.smart.player.client.been;

public class PageSize {
	public static int songPageSize=9;
	public static int singerPageSize=8;
}
