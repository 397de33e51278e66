/*
 * A Bmob record describing an app: package name, state, display name, version code, and ad and
 * test switches. All six fields are Strings, so flags and version numbers are stored as text. The
 * bean is filled either by the six-argument constructor or by the setters.
 */
package com.bmob.server.bean;

import cn.bmob.v3.BmobObject;

public class AppBean extends  BmobObject {
	
	/**
	 * Fixed so that serialised instances stay compatible while the field set does not change.
	 */
	private static final long serialVersionUID = 1L;
	private String packName; 			/** 应用的包名*/ 
	private String appState; 			/** 应用的状态*/ 
	private String appName;  			/** 应用名*/ 
	private String appCode;  			/** 应用版本号*/ 
	private String appAd;  				/** 应用中是否要加广告*/ 
	private String appTest;  			/** 应用中是否进行游戏测试*/ 
	
	/**
	 * Leaves every field null, so the object is then filled through the setters.
	 */
	public AppBean()  
	{ 
	} 
	
	/**
	 * All parameters are Strings, so arguments passed in the wrong order still compile and are
	 * silently stored in the wrong fields.
	 */
	public AppBean(String packName,String appState,String appName,String appCode,String appAd,String appTest)
	{
		this.packName=packName;
		this.appState=appState;
		this.appName=appName;
		this.appCode=appCode;	
		this.appAd=appAd;
		this.appTest=appTest;
	}
		
	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getAppState() {
		return appState;
	}

	public void setAppState(String appState) {
		this.appState = appState;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getAppAd() {
		return appAd;
	}

	public void setAppAd(String appAd) {
		this.appAd = appAd;
	}

	public String getAppTest() {
		return appTest;
	}

	public void setAppTest(String appTest) {
		this.appTest = appTest;
	}

	
}
