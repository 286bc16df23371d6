/*
 * Fetches the ranked song list from the song server. It offers only a page count and single pages,
 * with no filters. Both requests use the same database path and PageSize.songPageSize, so a
 * pageIndex within the count returned by getSongTotalPage addresses one page of the ranking. The
 * server address comes from SongServiceIp for the given Context.
 */
package com.smart.player.client.util;

import android.content.Context;
import android.util.Log;

import com.smart.player.client.been.PageSize;
import com.smart.player.client.been.Song;
import com.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class RankingUtil {

	private static RankingUtil instance = new RankingUtil();
	
	private static final String TAG = "RankingUtil";
	private HttpGetUtil httpGetInstance = HttpGetUtil.getInstance();
	
	public static RankingUtil getInstance(){
		return instance;
	}
	
	/**
	 * 获取排行总页数
	 * @param mContext
	 * @return
	 */
	public int getSongTotalPage(Context mContext){
		int totalPage = 0;
		
		String url = "http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetRankingTotalPage?path=mnt/sata/SOFMIT_DBBSM.db";
		// This must match the pageSize sent by getSongInfo, or the count would not line up with
		// the pages.
		url += "&pageSize=" + PageSize.songPageSize;
		url = url.replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		
		// The reply is the page count as decimal text. An empty reply gives 0 pages.
		if (!result.equals("")) {
			totalPage = Integer.valueOf(result);
		}
		return totalPage;
	}
	
	/**
	 * 获取对应的排行列表
	 * @param mContext
	 * @param pageIndex
	 * @return
	 */
	public List<Song> getSongInfo(Context mContext, int pageIndex){
		List<Song> rankingSongList = null;
		
		String url = "http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetRankingSongList?path=mnt/sata/SOFMIT_DBBSM.db";
		String infoStr = "";
		// Only paging parameters are added. The page number is sent unchanged.
		infoStr += "&page=" + pageIndex + "&pageSize=" + PageSize.songPageSize;
		url += infoStr;
		url = url.replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		
		// The reply is read as a JSON array of Song. An empty reply or a parse failure returns an
		// empty list.
		if (!result.equals("")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				rankingSongList = mapper.readValue(result, new TypeReference<List<Song>>(){});
			} catch (Exception e) {
				rankingSongList = new ArrayList<Song>();
			}
		}else{
			rankingSongList = new ArrayList<Song>();
		}
		
		return rankingSongList;
	}
	
    private void lodg(String msg){
    	Log.d(TAG, msg);
    }
}
