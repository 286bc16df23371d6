/*
 * Shows one page of singers in a grid and opens a singer detail page on tap. setSingerInfo stores
 * the singer type, first letter and page, and records the type and letter in LastData. Each
 * onStart runs a SingerTask that loads the page off the UI thread and installs a SingerAdapter. A
 * click reads the Singer at that position from the adapter and hands a new SingerDetailFragment to
 * the screen service.
 */
package com.smart.player.client.list.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.smart.player.client.R;
import com.smart.player.client.adpter.SingerAdapter;
import com.smart.player.client.been.LastData;
import com.smart.player.client.been.Singer;
import com.smart.player.client.fragment.SingerDetailFragment;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;
import com.smart.player.client.util.SingerUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 歌手列表
 * 
 */
@SuppressLint("InflateParams")
public class SingerListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private int pageIndex;
	private String spellStr, singerType;
	private Context mContext;

	private GridView singerList;
	private SingerAdapter adapter;
	private SingerTask singerTask;
	private SingerUtil singerInstance;

	
	public SingerListFragment() {
		singerInstance = SingerUtil.getInstance();
	}
	/**
	 * @param singerType
	 *            歌手类型，以"/"分隔的两部分
	 * @param spellStr
	 *            首拼字母
	 * @param pageIndex
	 *            页数
	 */
	public void setSingerInfo(String singerType, String spellStr, int pageIndex) {
		// singerType must contain a "/" because SingerTask reads both halves of it. These values
		// are only stored and are used at the next onStart.
		this.pageIndex = pageIndex;
		this.singerType = singerType;
		this.spellStr = spellStr;

		// 记录信息
		LastData.singrType = singerType;
		// These static fields outlive this fragment, and each call overwrites them. The page index
		// is not recorded.
		LastData.singSpellStr = spellStr;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取到Gridview
		singerList = (GridView) inflater.inflate(R.layout.singer_list, null);
		// The click listener is attached before any adapter exists. The grid stays empty, and so
		// unclickable, until SingerTask installs one.
		singerList.setOnItemClickListener(this);
		return singerList;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new task is made per start, since an AsyncTask instance runs once.
		singerTask = new SingerTask();
		singerTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (singerTask != null)
			singerTask.cancel(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the base Fragment's private mChildFragmentManager by reflection after detach.
			// A missing or inaccessible field is rethrown as a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	class SingerTask extends AsyncTask<Void, Void, List<Singer>> {

		@Override
		protected List<Singer> doInBackground(Void... params) {

			// The halves go in swapped order: "x/y" splits to ["x","y"], so "y" is the third
			// argument and "x" the fourth. A type without "/" makes index 1 throw
			// ArrayIndexOutOfBoundsException in the background task.
			List<Singer> singerInfo = singerInstance.getSingerInfo(mContext,
					spellStr, singerType.split("\\/")[1], singerType.split(
							"\\/")[0], pageIndex);
			return singerInfo;
		}

		@Override
		protected void onPostExecute(List<Singer> result) {
			super.onPostExecute(result);
			// No callback is registered on this adapter, because taps are handled by the grid's
			// item listener. A cancelled task never reaches this method.
			adapter = new SingerAdapter(mContext, result);
			singerList.setAdapter(adapter);
		}

	}

	/**
	 * Looked up once per instance, since field initializers run before the constructor body.
	 */
	private final IScreenService screenService = SongServiceManager
			.getScreenService();// 拿到主屏幕服务接口

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 获取选中的歌星
		Singer mSinger = (Singer) parent.getAdapter().getItem(position);
		// 创建歌星详情页面
		SingerDetailFragment singerDetailFragment = new SingerDetailFragment();
		// These are the same fixed arguments (0, "", 1) that RankingListFragment passes when it
		// opens a singer's page.
		singerDetailFragment.setSinger(mSinger, 0, "", 1);
		// 显示选中歌星的资料
		screenService.show(singerDetailFragment);
	}

}
