/*
 * Pages the shared list of requested items held by PointList in memory, without any network call;
 * SocketUtil.getPointInfo fills that list. The total page count and the page slices both use
 * PageSize.songPageSize, so a valid pageNum runs from 1 up to the returned total.
 */
package com.smart.player.client.util;

import android.util.Log;

import com.smart.player.client.been.PageSize;
import com.smart.player.client.been.Point;
import com.smart.player.client.been.PointList;

import java.util.List;

public class PointUtil {

	private static PointUtil instance = new PointUtil();
	
	private static final String TAG = "PointUtil";
	
	public static PointUtil getInstance(){
		return instance;
	}
	
	/**
	 * 获得已点总页数
	 * @return
	 */
	public int pointTotalPage(){
		int totalPage = 0;
		int pointSize = PointList.getPointList().size();
		// This is ceiling division. For example, 21 items with a page size of 10 give 2 full pages
		// plus 1 for the remaining item, so 3.
		totalPage = pointSize/PageSize.songPageSize;
		if ((pointSize%PageSize.songPageSize) != 0) {
			totalPage++;
		}
		return totalPage;
	}
	
	/**
	 * 获得当前页码对应的内容
	 * @param pageNum
	 * @return
	 */
	public Object[] getCurrentPagerContent(int pageNum){
		
		List<Point> listPoint = PointList.getPointList();
		
		int size = 0;
		try {
			size = listPoint.size();
		} catch (Exception e) {
		}
		lodg("[getCurrentPagerContent]......size===>"+size);
		// For page 2 with a page size of 10, the slice covers indexes 10 to 20. If only 15 items
		// exist, the end is cut to 15.
		int index = (pageNum-1)*PageSize.songPageSize;
		lodg("[getCurrentPagerContent]......index===>"+index);
		int end = pageNum*PageSize.songPageSize;  
		lodg("[getCurrentPagerContent]......end===>"+end);
		Object[] subSongObject = null;
		// An empty list, or one whose size could not be read, returns an empty array.
		if(size <= 0){
			subSongObject = new Object[0];
		}else{
			
			if(size<end){
				subSongObject = listPoint.subList(index, size).toArray();
			}else{
				subSongObject = listPoint.subList(index, end).toArray();
			}
		}
		return subSongObject;
	}
	
    private void lodg(String msg){
    	Log.d(TAG, msg);
    }
}
