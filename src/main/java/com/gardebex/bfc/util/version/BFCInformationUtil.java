/*
 * Answers two questions from the package manager: whether the BFC app is installed, and whether it
 * exports a service for a given module's action.
 */
package com.gardebex.bfc.util.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What the installed BFC account app (package com.gardebex.bfc) is and which modules it serves.
 */
public class BFCInformationUtil {
	public static final String BFC_PACKAGE_NAME = "com.gardebex.bfc";

	/**
	 * A module is served when the BFC app holds a service for its action.
	 */
	public enum MODULE {
		ACCOUNT_SYSTEM("com.gardebex.bfc.module.account.BIND");

		private final String mAction;

		private MODULE(String action) {
			mAction = action;
		}
	}

	private BFCInformationUtil() {
	}

	/**
	 * The BFC app's package info, or null when it isn't installed.
	 */
	public static PackageInfo getBFCInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(BFC_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean hasCurrentBFCSupport(Context context, MODULE module) {
		// Setting the package limits the lookup to the BFC app, so a matching service in another
		// app doesn't count; a null result means no service.
		Intent intent = new Intent(module.mAction).setPackage(BFC_PACKAGE_NAME);
		return context.getPackageManager().resolveService(intent, 0) != null;
	}
}
