/*
 * One server entry pairing an app package and version code with the domains that the background
 * task passes to delete one by one.
 */
package com.jalrera.manger;

import java.util.List;

public class AppAdsVo {
	private String apkPackageName;
	private Integer apkVersionCode;
	private List<String> adsList;

	public String getApkPackageName() {
		return apkPackageName;
	}

	public void setApkPackageName(String apkPackageName) {
		this.apkPackageName = apkPackageName;
	}

	public Integer getApkVersionCode() {
		return apkVersionCode;
	}

	public void setApkVersionCode(Integer apkVersionCode) {
		this.apkVersionCode = apkVersionCode;
	}

	public List<String> getAdsList() {
		return adsList;
	}

	public void setAdsList(List<String> adsList) {
		this.adsList = adsList;
	}
}
