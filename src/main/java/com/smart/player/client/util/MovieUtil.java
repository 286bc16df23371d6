/*
 * Builds movie query URLs against a different database path on the same server, then fetches the
 * page count or one page of Movie objects. Both methods append the type, area, year and spelling
 * filters in the same order. Both also fix the page size at 8 instead of reading PageSize, so the
 * count and the pages always agree with each other. typeStr, areaStr and yearStr are compared
 * without a null check, so callers pass empty strings to leave those filters out.
 */
package com.smart.player.client.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.smart.player.client.been.Movie;
import com.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MovieUtil {

	private static MovieUtil instance = new MovieUtil();
	
	/**
	 * Log lines from this class appear under the tag "SongUtil".
	 */
	private static final String TAG = "SongUtil";
	private HttpGetUtil httpGetInstance = HttpGetUtil.getInstance();
	
	public static MovieUtil getInstance(){
		return instance;
	}
	
	/**
	 * 获取电影总页数
	 * @param mContext
	 * @param typeStr
	 * @param areaStr
	 * @param yearStr
	 * @param spellStr
	 * @return
	 */
	public int getMovieTotalPage(Context mContext, String typeStr, String areaStr, String yearStr, String spellStr){
		int totalPage = 0;
		
		StringBuilder builder = new StringBuilder();
		builder.append("http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetMovieTotalPage?path=mnt/sata1/media.db");
		// An empty filter leaves its parameter out. A non-empty value is percent-encoded, so "&"
		// or "#" in it stays part of the value.
		if (!typeStr.equals("")) {
			builder.append("&type=" + Uri.encode(typeStr));
		}
		if (!areaStr.equals("")) {
			builder.append("&area=" + Uri.encode(areaStr));
		}
		if (!yearStr.equals("")) {
			builder.append("&year=" + Uri.encode(yearStr));
		}
		if (spellStr != null && !spellStr.equals("")) {
			builder.append("&py=" + Uri.encode(spellStr));
		}
		// This page size of 8 must stay equal to the one in getMovieInfo.
		builder.append("&pageSize=8");
		String url = builder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		
		// The reply is the page count as decimal text. An empty reply gives 0.
		if (!result.equals("")) {
			totalPage = Integer.valueOf(result);
		}
		return totalPage;
	}
	
	/**
	 * 获取对应的列表信息
	 * @param mContext
	 * @param typeStr
	 * @param areaStr
	 * @param yearStr
	 * @param spellStr
	 * @param pageIndex
	 * @return
	 */
	public List<Movie> getMovieInfo(Context mContext, String typeStr, String areaStr, String yearStr, String spellStr, int pageIndex){
		List<Movie> movieList = null;
		
		StringBuilder builder = new StringBuilder();
		builder.append("http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetMovieList?path=mnt/sata1/media.db");
		if (!typeStr.equals("")) {
			builder.append("&type=" + Uri.encode(typeStr));
		}
		if (!areaStr.equals("")) {
			builder.append("&area=" + Uri.encode(areaStr));
		}
		if (!yearStr.equals("")) {
			builder.append("&year=" + Uri.encode(yearStr));
		}
		if (spellStr != null && !spellStr.equals("")) {
			builder.append("&py=" + Uri.encode(spellStr));
		}
		builder.append("&page=" + pageIndex + "&pageSize=8");
		String url = builder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		// The reply is logged only when it is non-empty. An empty reply, or JSON that is not an
		// array of Movie, gives an empty list.
		if (!result.equals("")) {
			lodg("[getTotalPage]......result===>" + result);
			ObjectMapper mapper = new ObjectMapper();
			try {
				movieList = mapper.readValue(result, new TypeReference<List<Movie>>(){});
			} catch (Exception e) {
				movieList = new ArrayList<Movie>();
			}
		}else{
			movieList = new ArrayList<Movie>();
		}
		
		return movieList;
	}
	
    private void lodg(String msg){
    	Log.d(TAG, msg);
    }
}
