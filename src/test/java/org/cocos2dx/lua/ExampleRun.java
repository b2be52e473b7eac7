package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.Helper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example: starts AppActivity under Robolectric, then does the Lua scripts' part,
 * calling a few of Helper's entry points, and prints what reaches the Lua bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() {
		Robolectric.setupActivity(AppActivity.class);
		System.out.println("app " + Helper.getAppName() + " " + Helper.getCurrentVersion()
				+ ", settings " + Helper.getSetCfgInfo() + ", can auto login " + Helper.canAutoLogin());
		Helper.cmgeLogin("", 1);
		Helper.SdkAutoLogin("", 2);
		Helper.cmgePay("{\"payType\":3,\"amount\":6,\"userId\":42,\"proType\":1,\"proId\":9}", 3);
		System.out.println("filtered chat: " + Helper.getFillterWords("你这个傻逼"));
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			System.out.println("to Lua: " + item.msg);
		}
	}
}
