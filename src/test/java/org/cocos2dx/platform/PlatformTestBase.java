package org.cocos2dx.platform;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts AppActivity as the launcher does, and reads what reaches the Lua bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {

	protected AppActivity activity;

	@Before
	public void startApp() {
		activity = Robolectric.setupActivity(AppActivity.class);
	}

	/** Runs what is posted to the GL and UI threads, then gives the values Lua got for handlerId. */
	protected static List<String> lua(int handlerId) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> values = new ArrayList<String>();
		String prefix = "call " + handlerId + " ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			if (item.msg.startsWith(prefix)) {
				values.add(item.msg.substring(prefix.length()));
			}
		}
		return values;
	}

	/** Waits up to 10 s for a background thread's answer to reach Lua for handlerId. */
	protected static String awaitLua(int handlerId) throws InterruptedException {
		for (int i = 0; i < 1000 && lua(handlerId).isEmpty(); i++) {
			Thread.sleep(10);
		}
		List<String> values = lua(handlerId);
		return values.isEmpty() ? null : values.get(0);
	}

	protected Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
