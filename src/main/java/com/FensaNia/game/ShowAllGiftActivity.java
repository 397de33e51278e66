/*
 * Shows every possible gift in a two-column grid. A background task builds one Surface per type
 * and content pair, passes the list to SurfaceDao.updateSurfaceList with the user's app-test
 * value, and builds the adapter; onPostExecute then swaps the loading layout for the grid. Tapping
 * an owned gift saves it as working in the database, highlights it, writes its content id to the
 * TestSurface setter for its type and reloads the app's chat data; tapping an unowned gift shows a
 * toast.
 */
package com.FensaNia.game;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FensaNia.news.adapter.GiftListAdapter;
import com.FensaNia.news.db.SurfaceDao;
import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.netutil.TimeUtil;
import com.FensaNia.news.util.AppConstant;
import com.FensaNia.news.util.TestSurface;
import com.ixlevan.auth.User;

import java.util.ArrayList;

/***************************************************************************
Function:显示在背包里的所有奖品
*****************************************************************************/
public class ShowAllGiftActivity extends Activity implements View.OnClickListener {

	private TextView backBtn; // 退出
	private SurfaceDao surfaceDao;
	private ArrayList<Surface> surfaceList;
	private GridView mGridView;
	private GiftListAdapter giftListAdapter;
	private RelativeLayout waitinglayout;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_gift);
		// initView must run first because the task's onPostExecute uses mGridView and
		// waitinglayout, which initView looks up.
		initView();
		initData();
	}
	
	private void initView() {
		backBtn = (TextView) findViewById(R.id.back_from_setting);
		backBtn.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setNumColumns(2);
		mGridView.setVisibility(View.GONE);

		waitinglayout = (RelativeLayout) findViewById(R.id.activity_showgift_relative_loading);
		waitinglayout.setVisibility(View.VISIBLE);
	}
	
	private void initData() {
		context = ShowAllGiftActivity.this;
		surfaceDao = SurfaceDao.getInstance(context);
		surfaceList = new ArrayList<Surface>();
		new AsynGetDataTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_from_setting) {
			finish();
		}
	}
	
	private class AsynGetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The time is read before the database update and handed to the adapter.
			long time = TimeUtil.currentTimeMillis(true);
			// i is the type index and j the content id within TYPES[i]; types of sizes 3 and 2
			// give five surfaces, (0,0), (0,1), (0,2), (1,0) and (1,1), in that order.
			for (int i = 0; i < AppConstant.SurfaceResource.TYPE_SIZE.length; i++) {//准备数据
				for (int j = 0; j < AppConstant.SurfaceResource.TYPES[i].length; j++) {
					Surface surface = new Surface();
					surface.setType(i);
					surface.setContentId(j);
					// Only the first content of type 0 starts as in use; every other surface
					// starts unused.
					surface.setWorking(i == 0 && j == 0 ? Surface.ISUSING : Surface.UNUSING);// 默认-彩蛋
					surfaceList.add(surface);
				}
			}

			surfaceDao.updateSurfaceList(context, surfaceList, new User(context).getAppTest());//更新数据
			// The adapter gets the same list after the update call returns, so grid positions
			// match surfaceList indexes.
			giftListAdapter = new GiftListAdapter(context, surfaceList, time);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mGridView.setVisibility(View.VISIBLE);
			waitinglayout.setVisibility(View.GONE);
			mGridView.setAdapter(giftListAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes surfaceList directly because the adapter holds that
					// same list in the same order.
					Surface surface = surfaceList.get(position);
					if (surface.isWin()) {//已经获得该礼物
						System.out.println("surfaceList.get(position)=" + surfaceList.get(position));
						surfaceDao.updateClickSurfaceWorkState(surface);
						giftListAdapter.setSelection(position);
						giftListAdapter.notifyDataSetChanged();
						// Each of the three types writes its own TestSurface setting; any other
						// type writes nothing there but still reaches initChatData.
						switch (surface.getType()) {
						case AppConstant.SurfaceResource.TYPE_PAOPAO:
							new TestSurface(context).setPaoPaoContentid(surface.getContentId());
							break;
						case AppConstant.SurfaceResource.TYPE_TFBG:
							new TestSurface(context).setChatBgContentid(surface.getContentId());
							break;
						case AppConstant.SurfaceResource.TYPE_CAPS:
							new TestSurface(context).setHeadSurContentid(surface.getContentId());
							break;
						default:
							break;
						}
						FensaNiaApp.getInstance().initChatData();
					}else {
						Toast.makeText(context, "尚未获得", Toast.LENGTH_SHORT).show();
					}
				}
			});
			super.onPostExecute(result);
		}
		
	}

}
