/*
 * Holds an app's name, package name and version code behind setters only. The boxed Integer lets
 * the version code stay null when it is not set.
 */
package com.jalrera.manger;

// 上报的应用信息
public class AppParamVo {
	private String apkName;
	private String apkPackageName;
	private Integer apkVersionCode;

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public void setApkPackageName(String apkPackageName) {
		this.apkPackageName = apkPackageName;
	}

	public void setApkVersionCode(Integer apkVersionCode) {
		this.apkVersionCode = apkVersionCode;
	}
}
