/*
 * Checks DeviceDataUtils' machine info against Robolectric's Build values and its user reads with
 * and without the account app's provider. It also checks that PostUtil.getBaseParamVo assembles
 * its fields from those sources plus the current time. Only readsTheUserFromTheAccountAppsProvider
 * installs the provider. The other tests rely on Robolectric giving each test a fresh application,
 * so no user is present.
 */
package com.jalrera.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readsTheDeviceAndThisAppsVersion() {
		assertEquals(Build.MODEL, DeviceDataUtils.MachineInfo.DEVICE_MODEL);
		assertEquals(Build.VERSION.INCREMENTAL, DeviceDataUtils.MachineInfo.DEVICE_OS_VERSION);
		assertEquals(Build.SERIAL, DeviceDataUtils.MachineInfo.MACHINE_ID);
		// The version name of the app under test is expected to be "1.0".
		assertEquals("1.0", DeviceDataUtils.MachineInfo.VersionName(context));
	}

	@Test
	public void readsNoUserWithoutTheAccountApp() {
		// No provider is registered here, so every user read must give null instead of throwing.
		assertNull(DeviceDataUtils.getUserName(context));
		assertNull(DeviceDataUtils.getUserTelephone(context));
		assertNull(DeviceDataUtils.getUserSerialNumber(context));
	}

	@Test
	public void readsTheUserFromTheAccountAppsProvider() {
		AccountAppUser.install(context);
		// These values match what AccountAppUser inserted; the telephone comes from the separate
		// info row.
		assertEquals("xiaoming", DeviceDataUtils.getUserName(context));
		assertEquals("13800000000", DeviceDataUtils.getUserTelephone(context));
		assertEquals("serial-1", DeviceDataUtils.getUserSerialNumber(context));
		// The base params take their account from the user name read through the provider.
		assertEquals("xiaoming", PostUtil.getBaseParamVo(context).getAccount());
	}

	@Test
	public void baseParamsComeFromTheDeviceTheUserAndTheTime() {
		BaseParamVo baseParamVo = PostUtil.getBaseParamVo(context);
		assertEquals(Build.MODEL, baseParamVo.getDevicemodel());
		assertEquals(Build.VERSION.INCREMENTAL, baseParamVo.getDeviceosversion());
		assertEquals(Build.SERIAL, baseParamVo.getMachineId());
		// No provider in this test, so the account stays null.
		assertNull(baseParamVo.getAccount());
		// Expects a four-digit year, then two digits each for month, day, hour, minute and second,
		// for example the pattern 0000-00-00 00:00:00.
		assertTrue(baseParamVo.getUpdateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
