/*
 * Registers the account app's and the personal-info app's content providers under their
 * authorities. installAccountApp also installs the account package and its service, so SDK code
 * that checks for the app, resolves the service action and binds gets a live binder.
 */
package com.gardebex.bfc.sdk.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.bbk.personal.content.MyContentProvider;
import com.gardebex.bfc.app.AccountProvider;
import com.gardebex.bfc.app.AccountService;
import com.gardebex.bfc.module.account.share.AccountInfo;
import com.gardebex.bfc.util.version.BFCInformationUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Puts the stubs/ stand-ins in place under Robolectric: the providers of the account app and the
 * personal-info app, and the account app's package with its service to bind.
 */
final class AccountHost {

	static void installProviders() {
		Robolectric.setupContentProvider(AccountProvider.class, AccountProvider.AUTHORITY);
		Robolectric.setupContentProvider(MyContentProvider.class, MyContentProvider.AUTHORITY);
	}

	/**
	 * Calls installProviders first, so a caller needs only one of the two methods.
	 */
	static void installAccountApp() {
		installProviders();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = BFCInformationUtil.BFC_PACKAGE_NAME;
		info.versionCode = 1;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName service = new ComponentName(info.packageName, AccountService.class.getName());
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		// The intent filter lets a lookup of the service action find this component. The bind then
		// returns the binder of an AccountService created and set up here.
		shadowOf(app.getPackageManager()).addIntentFilterForService(service,
				new IntentFilter(AccountInfo.ACCOUNT_SERVICE_ACTION));
		shadowOf(app).setComponentNameAndServiceForBindService(service,
				Robolectric.setupService(AccountService.class).onBind(null));
	}
}
