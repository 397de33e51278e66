/*
 * Prunes expired won surfaces, then records in preferences whether fewer than two gift types
 * remain. It also makes sure a working type-0 surface exists. The static isRun flag is set to true
 * while run executes.
 */
package com.FensaNia.news.netutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.FensaNia.news.db.SurfaceDao;
import com.FensaNia.news.domain.Surface;

import java.util.ArrayList;

public class CheckSurfaceExpiredThread extends Thread {
	/**
	 * One week in milliseconds: 24*7*3600*1000 = 604,800,000, which fits in int range before it is
	 * widened to long.
	 */
	private static final long CHECKTIME = 24 * 7 * 60 * 60 * 1000;
	private SurfaceDao surfaceDao;
	private Context context;
	public static boolean isRun = false;
	

	public CheckSurfaceExpiredThread(Context context) {
		this.context = context;
		surfaceDao = SurfaceDao.getInstance(this.context);
	}

	@Override
	public void run() {
		isRun = true;
		long currentTime = TimeUtil.currentTimeMillis(true);
		ArrayList<Integer> typeList = surfaceDao.getAllWinSurfaceTypeId();
		// 检查时间是否过期
		if (!(typeList == null || typeList.isEmpty())) {
			// 遍历id
			int typeCnt = typeList.size();
			for (int i = 0; i < typeCnt; i++) {
				ArrayList<Surface> surfaceList = surfaceDao.getWinSurfaceByTypeId(typeList
						.get(i));
				if (surfaceList != null && !surfaceList.isEmpty()) {
					int surCnt = surfaceList.size();
					for (int j = 0; j < surCnt; j++) {
						Surface surface = surfaceList.get(j);
						// 超过一周或时间异常则删除
						if ((currentTime - surface.getWinTime() >= CHECKTIME)
								|| (currentTime <= surface.getWinTime())) {
							// For example, a winTime 700,000,000 ms before now exceeds
							// 604,800,000, so that entry is deleted.
							surfaceDao.deleteOneWinSurface(surface);
						}
					}
				}
			}
		}
		
		
		// Type ids are read again after the deletions, so the flag reflects only the types that
		// survived. hasNoGift is true when no types or just one type remains.
		ArrayList<Integer> typeIdList = surfaceDao.getAllWinSurfaceTypeId();
		SharedPreferences sharedPreferences = context.getSharedPreferences("gift", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("hasNoGift", typeIdList == null||typeIdList.size()<2).commit();

		Surface surface = surfaceDao.selectAllWorkingWinSurface(0);
		if (surface == null) {
			// When the lookup finds no working type-0 surface, a default one is built with content
			// 0 and marked in use. It is deleted first and then inserted.
			Surface m_surface = new Surface(0, "", Surface.ISUSING, TimeUtil
					.currentTimeMillis(true), 0);
			surfaceDao.deleteOneWinSurface(m_surface);
			surfaceDao.insertOneWinSurface(m_surface);
		}
		isRun = false;
	}

}
