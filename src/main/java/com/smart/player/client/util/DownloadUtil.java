/*
 * Pages the shared download list held by DownloadList in memory, without any network call;
 * SocketUtil.getDownloadInfo is what fills that list. getDownloadTotalPage and
 * getCurrentPagerContent both use PageSize.songPageSize, so a valid pageNum runs from 1 up to the
 * returned total.
 */
package com.smart.player.client.util;

import android.util.Log;

import com.smart.player.client.been.Download;
import com.smart.player.client.been.DownloadList;
import com.smart.player.client.been.PageSize;

import java.util.List;

public class DownloadUtil {

	private static DownloadUtil instance = new DownloadUtil();
	
	private static final String TAG = "DownloadUtil";
	
	public static DownloadUtil getInstance(){
		return instance;
	}
	
	/**
	 * 获得已下载总页数
	 * @return
	 */
	public int getDownloadTotalPage(){
		int totalPage = 0;
		int downloadSize = DownloadList.getDowmloadList().size();
		// This is ceiling division. With 25 items and a page size of 10 there are 2 full pages,
		// and the remainder of 5 adds a third.
		totalPage = downloadSize/PageSize.songPageSize;
		if ((downloadSize%PageSize.songPageSize) != 0) {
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
		
		List<Download> listDownload = DownloadList.getDowmloadList();
		
		int size = 0;
		try {
			size = listDownload.size();
		} catch (Exception e) {
		}
		lodg("[getCurrentPagerContent]......size===>"+size);
		// pageNum is 1-based. Page 3 with a page size of 10 covers indexes 20 up to, but not
		// including, 30. With 25 items the end is cut to 25, so the page holds 5 entries.
		int index = (pageNum-1)*PageSize.songPageSize;
		lodg("[getCurrentPagerContent]......index===>"+index);
		int end = pageNum*PageSize.songPageSize;  
		lodg("[getCurrentPagerContent]......end===>"+end);
		Object[] subSongObject = null;
		// An empty or unreadable list gives an empty array instead of a slice.
		if(size <= 0){
			subSongObject = new Object[0];
		}else{
			
			if(size<end){
				subSongObject = listDownload.subList(index, size).toArray();
			}else{
				subSongObject = listDownload.subList(index, end).toArray();
			}
		}
		return subSongObject;
	}
	
    private void lodg(String msg){
    	Log.d(TAG, msg);
    }
}
