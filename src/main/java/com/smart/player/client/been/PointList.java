/*
 * One process-wide static list of Point objects; the setters append or insert at an index, and the
 * getter hands out that same live list.
 */
package com.smart.player.client.been;

import java.util.ArrayList;
import java.util.List;

public class PointList {

	private static List<Point> mPointList = new ArrayList<Point>();

	public static void setPointList(Point mPoint) {
		mPointList.add(mPoint);
	}

	public static void setPointList(int index, Point mPoint) {
		mPointList.add(index, mPoint);
	}

	public static List<Point> getPointList() {
		return mPointList;
	}

}
