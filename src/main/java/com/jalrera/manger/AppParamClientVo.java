/*
 * Request body for the server: device fields plus app entries, serialised to JSON by Gson under
 * the form key data.
 */
package com.jalrera.manger;

import java.util.List;

public class AppParamClientVo {
	private BaseParamVo baseParam;
	private List<AppParamVo> appList;

	public BaseParamVo getBaseParam() {
		return baseParam;
	}

	public void setBaseParam(BaseParamVo baseParam) {
		this.baseParam = baseParam;
	}

	public List<AppParamVo> getAppList() {
		return appList;
	}

	public void setAppList(List<AppParamVo> appList) {
		this.appList = appList;
	}
}
