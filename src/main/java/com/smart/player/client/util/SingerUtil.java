/*
 * Queries the song server for singers, filtered by spelling, a "six" value and area, and returns
 * either a page count or one page of Singer objects. Both methods build the same filter sequence
 * and use PageSize.singerPageSize, which is separate from the song page size. Because of this, the
 * count and the pages match each other but not the song lists.
 */
package com.smart.player.client.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.smart.player.client.been.PageSize;
import com.smart.player.client.been.Singer;
import com.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SingerUtil {

	private static SingerUtil instance = new SingerUtil();
	
	private static final String TAG = "SingerUtil";
	private HttpGetUtil httpGetInstance = HttpGetUtil.getInstance();
	
	public static SingerUtil getInstance(){
		return instance;
	}
	
	/**
	 * 获取歌手总页数
	 * @param spellStr
	 * @param sixStr
	 * @param areaStr
	 * @return
	 */
	public int getSingerTotal(Context mContext, String spellStr, String sixStr, String areaStr){
		int totalPage = 0;
		
		StringBuilder builder = new StringBuilder();
		builder.append("http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetSingerTotalPage?path=mnt/sata/SOFMIT_DBBSM.db");
		// Only the spelling filter is optional and percent-encoded.
		if (spellStr != null && !spellStr.equals("")) {
			builder.append("&py=" + Uri.encode(spellStr));
		}
		// sixStr and areaStr are always sent, even when empty, and are not percent-encoded. Only
		// spaces in them are changed, by the replace below. A null value is sent as the text
		// "null".
		builder.append("&six=" + sixStr + "&area=" + areaStr + "&pageSize=" + PageSize.singerPageSize);
		String url = builder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		
		// The reply is the page count as decimal text. An empty reply gives 0. Unlike the other
		// requests, this reply is not logged.
		if (!result.equals("")) {
			totalPage = Integer.valueOf(result);
		}
		return totalPage;
	}
	
	/**
	 * 获取歌手列表信息
	 * @param mContext
	 * @param spellStr
	 * @param sixStr
	 * @param areaStr
	 * @param pageIndex
	 * @return
	 */
	public List<Singer> getSingerInfo(Context mContext, String spellStr, String sixStr, String areaStr, int pageIndex){
		List<Singer> singerList = null;
		
		StringBuilder builder = new StringBuilder();
		builder.append("http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetSingerList?path=mnt/sata/SOFMIT_DBBSM.db");
		if (spellStr != null && !spellStr.equals("")) {
			builder.append("&py=" + Uri.encode(spellStr));
		}
		// The parameters match getSingerTotal, with page added. This keeps the pages consistent
		// with the count.
		builder.append("&six=" + sixStr + "&area=" + areaStr + "&page=" + pageIndex + "&pageSize=" + PageSize.singerPageSize);
		String url = builder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		
		// The reply is read as a JSON array of Singer. An empty reply or a parse failure yields an
		// empty list.
		if (!result.equals("")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				singerList = mapper.readValue(result, new TypeReference<List<Singer>>(){});
			} catch (Exception e) {
				singerList = new ArrayList<Singer>();
			}
		}else{
			singerList = new ArrayList<Singer>();
		}
		
		return singerList;
	}
	
    private void lodg(String msg){
    	Log.d(TAG, msg);
    }
}
