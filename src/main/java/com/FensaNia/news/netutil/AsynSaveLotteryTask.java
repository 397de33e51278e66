/*
 * Picks a random gift on a background thread, records it as won unless that exact type and content
 * pair already exists, and reports to the caller's Handler. The Handler gets what=2 before the
 * work starts. Once the work is done, it gets what=3 with the result of
 * FileUtil.getGiftFromSurface. The type choice prefers a type with nothing won yet and otherwise
 * falls back to a uniformly random type.
 */
package com.FensaNia.news.netutil;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.FensaNia.news.db.SurfaceDao;
import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.util.AppConstant;
import com.FensaNia.news.util.FileUtil;

import java.util.ArrayList;

public class AsynSaveLotteryTask extends AsyncTask<Void, Void, Object> {
	private Context context;
	private Handler handler;

	public AsynSaveLotteryTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		handler.sendEmptyMessage(2);
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Void... params) {
		SurfaceDao surfaceDao = SurfaceDao.getInstance(context);
		int randomType = -1;
		// 检查所有已经中奖的的种类
		ArrayList<Integer> list = surfaceDao.getAllWinSurfaceTypeId();

		ArrayList<Surface> paopaoSurfaces = surfaceDao.getWinSurfaceByTypeId(AppConstant.SurfaceResource.TYPE_PAOPAO);
		// The bubble type is chosen outright when no type has been won, or when exactly one bubble
		// entry has been won. In both cases the search for an unwon type below is skipped.
		if (list == null || list.size() == 0 || paopaoSurfaces.size() == 1) {
			randomType = AppConstant.SurfaceResource.TYPE_PAOPAO;
		} else {
			StringBuffer sb = new StringBuffer();
			// 优先选择没有中过的,得到的是已经中奖的类型
			for (int i = 0; i < list.size(); i++) {
				// Won type ids are joined into one string, so [0, 2] gives "02". The contains test
				// below only works because each id is a single digit.
				sb.append(String.valueOf(list.get(i)));
			}
			String type = sb.toString();

			// 重新反选出没有中奖的
			int[] types = { AppConstant.SurfaceResource.TYPE_PAOPAO, AppConstant.SurfaceResource.TYPE_TFBG, AppConstant.SurfaceResource.TYPE_CAPS };
			// Takes the first of 0, 1, 2 that has not been won. If all three have been won,
			// randomType stays -1 and is drawn at random below.
			for (int i = 0; i < 3; i++) {
				if (!type.contains("" + types[i])) {
					randomType = types[i];
					break;
				}
			}
		}

		if (randomType == -1) {
			// Math.random() is below 1, so with three types d is below 3 and the cast gives 0, 1
			// or 2. The clamp only guards that edge.
			double d = Math.random() * AppConstant.SurfaceResource.TYPE_SIZE.length;
			randomType = (int) d;
			if (randomType >= AppConstant.SurfaceResource.TYPE_SIZE.length) {
				randomType = AppConstant.SurfaceResource.TYPE_SIZE.length - 1;
			}
		}

		// 再去随机得到一个礼包编号
		double d = Math.random()
				* AppConstant.SurfaceResource.TYPE_SIZE[randomType];
		// Truncation picks the content index. For example, 0.5 times 13 backgrounds gives 6.5,
		// which becomes index 6.
		int randomContentId = (int) d;
		if (randomContentId >= AppConstant.SurfaceResource.TYPE_SIZE[randomType]) {
			randomContentId = AppConstant.SurfaceResource.TYPE_SIZE[randomType] - 1;
		}
		// The win time comes from TimeUtil with network sync, which can block for the length of
		// the connection timeouts. This is acceptable here because doInBackground runs off the
		// main thread.
		Surface surface = new Surface(randomType, "", Surface.UNUSING,
				TimeUtil.currentTimeMillis(true), randomContentId);
		if (!surfaceDao.isWinSurfaceExist(randomType, randomContentId)) {
			surfaceDao.insertOneWinSurface(surface);
		}
		return FileUtil.getGiftFromSurface(surface);
	}

	@Override
	protected void onPostExecute(Object result) {

		// 发送消息
		Message message = handler.obtainMessage();
		message.what = 3;
		message.obj = result;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}
}
