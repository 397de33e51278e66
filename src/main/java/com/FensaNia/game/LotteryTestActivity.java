/*
 * A test screen with two buttons: one runs a single lottery draw and prints the won Surface, and
 * the other opens ShowAllGiftActivity.
 */
package com.FensaNia.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.FensaNia.news.db.SurfaceDao;
import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.netutil.TimeUtil;
import com.FensaNia.news.util.AppConstant;

import java.util.ArrayList;

public class LotteryTestActivity extends Activity implements View.OnClickListener{
	
	Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_lottety);

		button = (Button)findViewById(R.id.test_lottery);
		button.setOnClickListener(this);
		
		findViewById(R.id.show_lottery).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.test_lottery) {
			System.out.println("surface = " + test(this));
		} else if (id == R.id.show_lottery) {
			Intent intent = new Intent(this, ShowAllGiftActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Picks a prize type from the backpack's contents, then a random content id within that type,
	 * and stores the prize unless that exact type and content pair is already owned. It returns
	 * the Surface even when it was not inserted, and returns null only when a backpack holding
	 * every type misses the random draw.
	 */
	private Surface test(Context context) {
		
		//先查看背包中缺少的奖券种类，若有缺少，取第一个缺少的种类；若都有，则按一定概率随机出其中一种
		int randomType = -1;
		SurfaceDao surfaceDao = SurfaceDao.getInstance(context);
		ArrayList<Integer> list = surfaceDao.getAllWinSurfaceTypeId();
		ArrayList<Surface> type0List = surfaceDao.getWinSurfaceByTypeId(AppConstant.SurfaceResource.TYPE_PAOPAO);
		// An empty backpack, or one holding exactly one TYPE_PAOPAO win, always yields
		// TYPE_PAOPAO.
		if (list == null || list.isEmpty() || type0List.size() == 1) {//背包为空或只有一个普通奖券
			System.out.println("0000000000000000000");
			randomType = AppConstant.SurfaceResource.TYPE_PAOPAO;
		}else {//看缺少了哪些类型的奖券
			// Owned type ids are joined into one string, so ids [0, 1] give "01", and each of the
			// three types is looked for in it as text.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				sb.append(String.valueOf(list.get(i)));
			}
			String type = sb.toString();
			int [] types = {AppConstant.SurfaceResource.TYPE_PAOPAO,AppConstant.SurfaceResource.TYPE_TFBG,AppConstant.SurfaceResource.TYPE_CAPS};
			// The first type whose id text is absent wins; if all three are present, randomType
			// stays -1.
			for (int i = 0; i < 3; i++) {
				if (!type.contains(String.valueOf(types[i]))) {
					System.out.println("11111111111radomType = " + types[i]);
					randomType = types[i];
					break;
				}
			}
		}
		if (randomType == -1) {//已集各种奖券
			randomType = (int) (Math.random() * 3);
			// isGetGift is 0 to 10, and only 3, 4, 5 or 6 wins, so 4 of 11 draws give a prize; the
			// type is a random index 0 to 2.
			int isGetGift = (int) (Math.random() * 11);
			if (isGetGift != 4 && isGetGift != 5 && isGetGift != 6 && isGetGift != 3) {
				return null;//没抽中任何奖励则返回
			}
		}
		System.out.println("----randomType---- = " + randomType);
		// Content index in 0..TYPE_SIZE[randomType]-1.
		int randomContentId = (int) (Math.random() * AppConstant.SurfaceResource.TYPE_SIZE[randomType]);
		Surface surface = new Surface(randomType, "" , Surface.UNUSING, TimeUtil.currentTimeMillis(true), randomContentId);
		if (!surfaceDao.isWinSurfaceExist(randomType, randomContentId)) {
			surfaceDao.insertOneWinSurface(surface);
		}
		return surface;
	}

}
