/*
 * Runs the utilities once and writes every result to standard output. There are no assertions, so
 * it fails only if a call throws. The user is printed twice, before and after
 * AccountAppUser.install, so the output shows the null reads and then the provider's values. The
 * base params are printed last, after install, so they include the account.
 */
package com.jalrera.manger;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example (README): runs AppUtils, DeviceDataUtils and PostUtil.getBaseParamVo under
 * Robolectric and prints what they give.
 */
@RunWith(RobolectricTestRunner.class)
public class JalreraExample {
	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		AppUtils appUtils = new AppUtils(context);
		// Robolectric lists only the app under test, so this prints a single line.
		for (PackageInfo app : appUtils.getAllLocalInstalledApps(context)) {
			System.out.println("AppUtils: name=" + appUtils.getAppName(app) + " icon=" + appUtils.getAppIcon(app)
					+ " package=" + appUtils.getAppPackageName(app) + " versionCode=" + appUtils.getAppVersionCode(app));
		}
		System.out.println("AppUtils: background=" + appUtils.isApplicationBroughtToBackground(context)
				+ " running=" + appUtils.isApplicationRunning(context, context.getPackageName()));
		System.out.println("DeviceDataUtils: model=" + DeviceDataUtils.MachineInfo.DEVICE_MODEL
				+ " os=" + DeviceDataUtils.MachineInfo.DEVICE_OS_VERSION
				+ " machineId=" + DeviceDataUtils.MachineInfo.MACHINE_ID
				+ " versionName=" + DeviceDataUtils.MachineInfo.VersionName(context));
		printUser(context, "without the account app");
		// Must come after the first printUser; otherwise both prints would show the installed
		// user.
		AccountAppUser.install(context);
		printUser(context, "with the account app's provider");
		// Gson prints BaseParamVo's fields as JSON, including the account from the user installed
		// just above and the current update time.
		System.out.println("PostUtil.getBaseParamVo: " + new Gson().toJson(PostUtil.getBaseParamVo(context)));
	}

	private static void printUser(Context context, String when) {
		System.out.println("DeviceDataUtils " + when + ": userName=" + DeviceDataUtils.getUserName(context)
				+ " telephone=" + DeviceDataUtils.getUserTelephone(context)
				+ " serial=" + DeviceDataUtils.getUserSerialNumber(context));
	}
}
