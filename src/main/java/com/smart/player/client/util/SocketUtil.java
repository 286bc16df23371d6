/*
 * Loads the server's requested list and downloaded list and appends them to the shared in-memory
 * lists in PointList and DownloadList, which PointUtil and DownloadUtil then page through. Each
 * call adds to the existing contents instead of replacing them. Calling a method twice without
 * clearing its list therefore leaves every entry in it twice. The server address comes from
 * SongServiceIp for the given Context.
 */
package com.smart.player.client.util;

import android.content.Context;
import android.util.Log;

import com.smart.player.client.been.Download;
import com.smart.player.client.been.DownloadList;
import com.smart.player.client.been.Point;
import com.smart.player.client.been.PointList;
import com.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SocketUtil {

	private static SocketUtil instance = new SocketUtil();
	
	private static final String TAG = "SocketUtil";

	private HttpGetUtil httpGetInstance = HttpGetUtil.getInstance();
	
	public static SocketUtil getInstance(){
		return instance;
	}
	
	/**
	 * 获得已点信息
	 * @param mContext
	 */
	public void getPointInfo(Context mContext){
		
		// No query parameters follow the path, because the whole list is fetched in one request.
		String url = "http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetPointList?path=mnt/sata/SOFMIT_DBBSM.db";
		String infoStr = "";
		url += infoStr;
		lodg("[getPointInfo].....url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getPointInfo].....result===>" + result);
		
		ObjectMapper mapper = new ObjectMapper();
		// The list starts empty, so a parse failure appends nothing to PointList.
		List<Point> pointlist = new ArrayList<Point>();
		try {
			pointlist = mapper.readValue(result, new TypeReference<List<Point>>(){});
		} catch (Exception e) {
		}
		
		// This appends to the shared list that PointUtil pages.
		PointList.getPointList().addAll(pointlist);
	}
	
	/**
	 * 获得已下载信息
	 * @param mContext
	 */
	public void getDownloadInfo(Context mContext){
		
		String url = "http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetDownloadList?path=mnt/sata/SOFMIT_DBBSM.db";
		String infoStr = "";
		url += infoStr;
		
		String result = httpGetInstance.getHttpResult(url);
		
		ObjectMapper mapper = new ObjectMapper();
		// The list starts empty, so an unreadable reply leaves DownloadList unchanged.
		List<Download> downlist = new ArrayList<Download>();
		try {
			downlist = mapper.readValue(result, new TypeReference<List<Download>>(){});
		} catch (Exception e) {
		}
		
		// This appends to the shared list that DownloadUtil pages.
		DownloadList.getDowmloadList().addAll(downlist);
	}
	
    private void lodg(String msg){
    	Log.d(TAG, msg);
    }
}
