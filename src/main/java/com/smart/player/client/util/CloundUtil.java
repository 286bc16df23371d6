/*
 * Builds query URLs for the "Clound" catalogue on the song server and fetches them through the
 * shared HttpGetUtil instance. getCloundTotalPage and getCloundInfo take the same filters and
 * append them in the same order, so a page count and the pages it counts describe the same result
 * set. A caller asks for the count first and then passes a pageIndex within it. The server address
 * is looked up from SongServiceIp for the given Context on every call, and both requests send
 * PageSize.songPageSize.
 */
package com.smart.player.client.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.smart.player.client.been.Clound;
import com.smart.player.client.been.PageSize;
import com.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class CloundUtil {

	/**
	 * Created eagerly and returned by getInstance, so every caller shares this object and its
	 * HttpGetUtil reference.
	 */
	private static CloundUtil instance = new CloundUtil();
	
	private static final String TAG = "CloundUtil";
	private HttpGetUtil httpGetInstance = HttpGetUtil.getInstance();
	
	public static CloundUtil getInstance(){
		return instance;
	}
	
	/**
	 * 获取歌曲总页数
	 * @param mContext
	 * @param words
	 * @param language
	 * @param spellStr
	 * @param singerName
	 * @param sortType
	 * @return
	 */
	public int getCloundTotalPage(Context mContext, int words, int language, String spellStr, String singerName, String sortType){
		int totalPage = 0;
		
		StringBuilder builder = new StringBuilder();
		builder.append("http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetCloundTotalPage?path=mnt/sata/SOFMIT_DBBSM.db");
		// Zero means "no filter" for words and language, so the parameter is left out of the
		// query. Null or empty strings drop their parameter in the same way.
		if (words != 0) {
			builder.append("&words=" + words);
		}
		if (language != 0) {
			builder.append("&language=" + language);
		}
		if (spellStr != null && !spellStr.equals("")) {
			builder.append("&py=" + Uri.encode(spellStr));
		}
		if (singerName != null && !singerName.equals("")) {
			builder.append("&singerName=" + Uri.encode(singerName));
		}
		if (sortType != null && !sortType.equals("")) {
			builder.append("&sortType=" + Uri.encode(sortType));
		}
		// This must match the pageSize sent by getCloundInfo, or the count would describe pages of
		// a different size.
		builder.append("&pageSize=" + PageSize.songPageSize);
		// The filter values are percent-encoded above, so a name with "&" or "#" stays one value.
		String url = builder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		
		// The reply body is the page count as decimal text, for example "12" gives 12. An empty
		// reply gives 0 pages.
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
	 * @param spellStr
	 * @param singerName
	 * @param sortType
	 * @param pageIndex
	 * @return
	 */
	public List<Clound> getCloundInfo(Context mContext, int words, int language, String spellStr, String singerName, String sortType, int pageIndex){
		List<Clound> CloundList = null;
		
		StringBuilder builder = new StringBuilder();
		builder.append("http://"+SongServiceIp.getSongServerIp(mContext)+":8080/TianChiServer/GetCloundList?path=mnt/sata/SOFMIT_DBBSM.db");
		if (words != 0) {
			builder.append("&words=" + words);
		}
		if (language != 0) {
			builder.append("&language=" + language);
		}
		if (spellStr != null && !spellStr.equals("")) {
			builder.append("&py=" + Uri.encode(spellStr));
		}
		if (singerName != null && !singerName.equals("")) {
			builder.append("&singerName=" + Uri.encode(singerName));
		}
		if (sortType != null && !sortType.equals("")) {
			builder.append("&sortType=" + Uri.encode(sortType));
		}
		// The page number is sent unchanged, so the server decides which index base it uses.
		builder.append("&page=" + pageIndex + "&pageSize=" + PageSize.songPageSize);
		// Any spaces left in the unencoded parts of the URL become %20. The encoded filter values
		// contain no raw spaces.
		String url = builder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		
		// The reply is read as a JSON array of Clound. A null reply, or a reply that fails to
		// parse, gives an empty list instead of an exception.
		if (result != null) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				CloundList = mapper.readValue(result, new TypeReference<List<Clound>>(){});
			} catch (Exception e) {
				CloundList = new ArrayList<Clound>();
			}
		}else{
			CloundList = new ArrayList<Clound>();
		}
		
		return CloundList;
	}
	
    private void lodg(String msg){
    	Log.d(TAG, msg);
    }
}
