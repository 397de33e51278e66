package com.bmob.server;

import android.content.Context;

import cn.bmob.v3.Bmob;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.mobads.AdSettings;
import com.bmob.BmobConfiguration;
import com.bmob.BmobPro;

/**
 * Application entry point that sets up the Frontia, Bmob and ad SDKs once for each process start.
 */
public class BmobBaseApplication extends FrontiaApplication{

	@Override
	public void onCreate() {
		super.onCreate();
		Frontia.init(this.getApplicationContext(), Conf.APIKEY);
		initConfig(this.getApplicationContext());

                /**
                 * set global setting for ad request.
                 */
                String[] keywords = {"baidu", "中国"}; // keyword for ad requests

                // set ad keyword(s)
                AdSettings.setKey(keywords);

                // These targeting values are fixed constants, the same for every user, not read
                // from any account data.
                AdSettings.setSex(AdSettings.Sex.FEMALE); // set user's sex
                AdSettings.setJob("儿童"); // set user's job
                AdSettings.setSalary(AdSettings.Salary.F15kT20k); // set user's salary
                AdSettings.setEducation(AdSettings.Education.DOCTOR); // set user's educational background



	}

	public void initConfig(Context context) {
		// Passes the cache directory name "Smile" to BmobPro before Bmob itself is initialized.
		BmobConfiguration config = new BmobConfiguration.Builder(context)
				.customExternalCacheDir("Smile").build();
		BmobPro.getInstance(context).initConfig(config);
		
		// 用于Bmob服务
		Bmob.initialize(context, Conf.APP_KEY);
	}
}
