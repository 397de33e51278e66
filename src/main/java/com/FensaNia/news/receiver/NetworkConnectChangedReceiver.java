/*
 * Reacts to Wi-Fi network state broadcasts by notifying an optional listener of each change. On
 * every connect it also restarts the surface expiry check. The check thread is kept in a static
 * field, so it is shared by all receiver instances. Each new connect replaces whichever thread was
 * started last.
 */
package com.FensaNia.news.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.FensaNia.news.netutil.CheckSurfaceExpiredThread;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	private WifiConnectedListener wConnectedListener;
	public static CheckSurfaceExpiredThread checkSurfaceExpiredThread;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					0);
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				break;
			}
		}

		// wifi网络状态变化
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION
				.equals(intent.getAction())) {
			boolean isConnected = false;
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// When the NetworkInfo extra is absent, nothing is reported, not even tryconnect.
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				NetworkInfo.State state = networkInfo.getState();
				isConnected = state == NetworkInfo.State.CONNECTED;// 当然，这边可以更精确的确定状态
				if (wConnectedListener != null) {
					// tryconnect fires first for every change that carries network info. Any state
					// other than CONNECTED, such as CONNECTING, is then reported as disconnect.
					wConnectedListener.tryconnect();
				}
				if (isConnected) {
					if (wConnectedListener != null) {
						wConnectedListener.connected();
					}
					if (checkSurfaceExpiredThread != null) {
						// The previous thread is interrupted and its reference is replaced, so
						// only the newest thread is tracked.
						checkSurfaceExpiredThread.interrupt();
						checkSurfaceExpiredThread = null;
					}
					checkSurfaceExpiredThread = new CheckSurfaceExpiredThread(context);
					checkSurfaceExpiredThread.start();
				} else {
					if (wConnectedListener != null) {
						wConnectedListener.disconnect();
					}
				}
			}
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			NetworkInfo networkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		}

	}

	/**
	 * Callbacks a caller can register to follow Wi-Fi connection changes. Each receiver holds one
	 * listener, and a later call to setWifiConnectedListener replaces it.
	 */
	public interface WifiConnectedListener {
		void connected();
		void disconnect();
		void tryconnect();
	}

	public void setWifiConnectedListener(
			WifiConnectedListener wConnectedListener) {
		this.wConnectedListener = wConnectedListener;
	}

}
