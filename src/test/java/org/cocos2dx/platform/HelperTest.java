/*
 * Checks Helper's read-outs of app, device and network information, its resource-driven settings,
 * and the microphone gate on voice chat. It also covers the clipboard room number and the
 * login-info and IP config files kept on external storage.
 */
package org.cocos2dx.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class HelperTest extends PlatformTestBase {

	@Test
	public void appAndDeviceInfo() {
		// These values come from the app's configuration, and the test pins them to its current
		// build.
		assertEquals(7, Helper.getProjectId());
		assertEquals(1001, Helper.getChanelID());
		assertEquals(5, Helper.getPlatformId());
		assertEquals(1, Helper.getReleaseMode());
		assertEquals("1.0.4", Helper.getCurrentVersion());
		assertEquals("1.0.4", Helper.getProjectVer());
		assertEquals(104, Helper.getCurrentVersionCode());
		assertEquals("com.cytx.ttdwmj.wdj", Helper.getPackageName());

		// Without READ_PHONE_STATE the device id is empty.
		assertEquals("", Helper.getDeviceUUID());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String id = Helper.getDeviceUUID();
		assertNotEquals("", id);
		// Once the permission is granted, two reads return the same non-empty id.
		assertEquals(id, Helper.getDeviceUUID());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active Wi-Fi network reads as type 1.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, Helper.getNetWorkType());
		// With no active network the type is 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, Helper.getNetWorkType());
	}

	@Test
	public void settingsFromResources() throws Exception {
		assertEquals("Mahjong", Helper.getAppName());
		// The order of the flags here must match the order of the expected array below.
		int[] flags = {Helper.getNeedSdkInit(), Helper.getNeedSdkLogin(), Helper.getNeedStringFee(),
				Helper.getNeedSetFee(), Helper.getMustNeedSdkPay(), Helper.getNeedSdkExit(), Helper.getHaveQQWXLogin(),
				Helper.getNeedCopyright(), Helper.getNeedPopBang(), Helper.getShowVersion(), Helper.getNeedFastLogin(),
				Helper.getShowSMRZ(), Helper.getNeedFilteAllrWords(), Helper.getNeedYouKe(), Helper.getHasAllResource()};
		assertArrayEquals(new int[] {1, 1, 0, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 1}, flags);
		assertEquals(3, Helper.getPayType());
		assertEquals(1, Helper.getChannelType());
		// getSetCfgInfo returns JSON, and its "music" setting is 1.
		assertEquals(1, new JSONObject(Helper.getSetCfgInfo()).getInt("music"));
		assertEquals("logo.png", Helper.getLogoName());
		assertEquals("lobby_girl.png", Helper.getBeautyPic());
	}

	@Test
	public void voiceChatAsksForTheMicrophoneUntilGranted() {
		// Without the microphone permission, Helper asks for RECORD_AUDIO and does not call Lua at
		// all.
		Helper.openYvccManager(5);
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(Collections.emptyList(), lua(5));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		Helper.openYvccManager(6);
		// Once the permission is granted, the handler gets "1".
		assertEquals(Arrays.asList("1"), lua(6));
	}

	@Test
	public void roomNumberRoundTripsThroughTheClipboard() {
		// An empty clipboard reads as "".
		assertEquals("", Helper.getCopyRoomNum());
		Helper.copyRoomNum(123456);
		assertEquals("123456", Helper.getCopyRoomNum());
	}

	@Test
	public void loginInfoFileKeepsNonAsciiText() throws Exception {
		// Login information lives on external storage, so the storage must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Before anything is saved, the login info and the IP config read as empty, and the
		// encrypted-file flag is 0.
		assertEquals("", Helper.getLoginInfo());
		assertEquals(0, Helper.getHasJiamiFile());
		assertEquals("", Helper.getIPConfigInfo());

		// The Chinese user name checks that non-ASCII text survives being saved and read back.
		String info = "{\"user\":\"张三\",\"token\":\"a1\"}";
		Helper.saveLoginInfo(info);
		assertEquals(info, Helper.getLoginInfo());
		assertEquals(info, Helper.getLoginJiamiInfo());
		assertEquals(1, Helper.getHasJiamiFile());
		// The saved file is ttdwmj5_data.bin in the login folder.
		File saved = new File(DouzhiUtils.getLoginPath() + "ttdwmj5_data.bin");
		assertEquals(saved.lastModified(), Helper.getFilelastModifiedTime(saved.getPath()));
		// A file that does not exist reports a modified time of 0.
		assertEquals(0, Helper.getFilelastModifiedTime(saved.getPath() + ".missing"));

		// The test writes ip_cfg_test.json into the login folder and expects getIPConfigInfo to
		// return its content.
		FileOutputStream out = new FileOutputStream(DouzhiUtils.getLoginPath() + "ip_cfg_test.json");
		out.write("{\"ip\":\"localhost\"}".getBytes("UTF-8"));
		out.close();
		assertEquals("{\"ip\":\"localhost\"}", Helper.getIPConfigInfo());
	}
}
