/*
 * Builds a fresh BaseParamVo on each call. The device fields come from
 * DeviceDataUtils.MachineInfo, the account from getUserName, and the update time from
 * getBlackAppsUpdateTime.
 */
package com.jalrera.manger;

import android.content.Context;

public class PostUtil {

	// 请求的基础参数：设备信息、当前用户账号，以当前时间作为更新时间
	public static BaseParamVo getBaseParamVo(Context context) {
		BaseParamVo baseParamVo = new BaseParamVo();
		baseParamVo.setMachineId(DeviceDataUtils.MachineInfo.MACHINE_ID);
		baseParamVo.setDevicemodel(DeviceDataUtils.MachineInfo.DEVICE_MODEL);
		baseParamVo.setDeviceosversion(DeviceDataUtils.MachineInfo.DEVICE_OS_VERSION);
		baseParamVo.setAccount(DeviceDataUtils.getUserName(context));
		baseParamVo.setUpdateTime(DeviceDataUtils.getBlackAppsUpdateTime(context));
		return baseParamVo;
	}
}
