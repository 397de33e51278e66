/*
 * Data part of the server reply, holding the per-app entries the background task walks.
 */
package com.jalrera.manger;

import java.util.List;

public class AppAdsClient {
	private List<AppAdsVo> appAdsList;

	public List<AppAdsVo> getAppAdsList() {
		return appAdsList;
	}

	public void setAppAdsList(List<AppAdsVo> appAdsList) {
		this.appAdsList = appAdsList;
	}
}
