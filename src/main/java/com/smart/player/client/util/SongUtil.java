/*
 * Builds song search URLs from word count, language, type, singer and spelling filters, and
 * fetches either the page count or one page of Song objects from the song server. Both methods
 * apply the filters in the same order with PageSize.songPageSize. This way a pageIndex within the
 * count returned by getSongTotalPage addresses the same filtered result set. Zero integers and
 * null or empty strings mean "no filter", and the whole string value is percent-encoded when it is
 * given.
 */
package com.smart.player.client.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.smart.player.client.been.PageSize;
import com.smart.player.client.been.Song;
import com.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SongUtil {

	/**
	 * Created eagerly and returned by getInstance, so all callers share it.
	 */
	private static SongUtil instance = new SongUtil();
	
	private static final String TAG = "SongUtil";
	private HttpGetUtil httpGetInstance = HttpGetUtil.getInstance();
	
	public static SongUtil getInstance(){
		return instance;
	}
	
	/**
	 * 获取歌曲总页数
	 * @param mContext
	 * @param words
	 * @param language
	 * @param songType
	 * @param singer
	 * @param spellStr
	 * @return
	 */
	public int getSongTotalPage(Context mContext, int words, int language, String songType, String singer, String spellStr){
		int totalPage = 0;
		
		StringBuilder builder = new StringBuilder();
		builder.append("http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetSongTotalPage?path=mnt/sata/SOFMIT_DBBSM.db");
		// words and language are sent only when non-zero. A value of 0 means "any".
		if (words != 0) {
			builder.append("&words=" + words);
		}
		if (language != 0) {
			builder.append("&language=" + language);
		}
		// String filters are sent only when non-null and non-empty.
		if (songType != null && !songType.equals("")) {
			builder.append("&type=" + Uri.encode(songType));
		}
		if (singer != null && !singer.equals("")) {
			builder.append("&singer=" + Uri.encode(singer));
		}
		if (spellStr != null && !spellStr.equals("")) {
			builder.append("&py=" + Uri.encode(spellStr));
		}
		// This must equal the pageSize in getSongInfo so that the count and the pages agree.
		builder.append("&pageSize=" + PageSize.songPageSize);
		// The filter values are percent-encoded above, so a name with "&" or "#" stays one value.
		String url = builder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		
		// The reply is the page count as decimal text, for example "5" gives 5. An empty reply
		// gives 0.
		if (!result.equals("")) {
			totalPage = Integer.valueOf(result);
		}
		return totalPage;
	}
	
	/**
	 * 根据查询条件获取对应的歌曲列表
	 * @param mContext
	 * @param words
	 * @param language
	 * @param songType
	 * @param singer
	 * @param spellStr
	 * @param pageIndex
	 * @return
	 */
	public List<Song> getSongInfo(Context mContext, int words, int language, String songType, String singer, String spellStr, int pageIndex){
		List<Song> songList = null;
		
		StringBuilder builder = new StringBuilder();
		builder.append("http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetSongList?path=mnt/sata/SOFMIT_DBBSM.db");
		if (words != 0) {
			builder.append("&words=" + words);
		}
		if (language != 0) {
			builder.append("&language=" + language);
		}
		if (songType != null && !songType.equals("")) {
			builder.append("&type=" + Uri.encode(songType));
		}
		if (singer != null && !singer.equals("")) {
			builder.append("&singer=" + Uri.encode(singer));
		}
		if (spellStr != null && !spellStr.equals("")) {
			builder.append("&py=" + Uri.encode(spellStr));
		}
		// The page number is passed through unchanged after the same filters as the count request.
		builder.append("&page=" + pageIndex + "&pageSize=" + PageSize.songPageSize);
		String url = builder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		
		// The reply is read as a JSON array of Song. An empty reply or a parse failure yields an
		// empty list instead of an exception.
		if (!result.equals("")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				songList = mapper.readValue(result, new TypeReference<List<Song>>(){});
			} catch (Exception e) {
				songList = new ArrayList<Song>();
			}
		}else{
			songList = new ArrayList<Song>();
		}
		
		return songList;
	}
	
    private void lodg(String msg){
    	Log.d(TAG, msg);
    }
}
