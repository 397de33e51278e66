/*
 * Device and user fields sent as baseParam in the server request; Gson serialises by field name,
 * so updatetime goes out in lower case even though its accessors are getUpdateTime and
 * setUpdateTime.
 */
package com.jalrera.manger;

public class BaseParamVo {
	//设备序列号
	private String machineId;
	//设备型号
	private String devicemodel;
	//系统版本号
	private String deviceosversion;
	//用户账号
	private String account;
	//更新时间
	private String updatetime;
	
	public BaseParamVo() {
	}

	public String getMachineId() {
		return machineId;
	}

	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}

	public String getDevicemodel() {
		return devicemodel;
	}

	public void setDevicemodel(String devicemodel) {
		this.devicemodel = devicemodel;
	}

	public String getDeviceosversion() {
		return deviceosversion;
	}

	public void setDeviceosversion(String deviceosversion) {
		this.deviceosversion = deviceosversion;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updateTime) {
		this.updatetime = updateTime;
	}

}
