/*
 * Checks that starting AppActivity gives the activity to every helper's static field, and that
 * showToastInfo shows its text.
 */
package org.cocos2dx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppActivityTest extends PlatformTestBase {

	@Test
	public void startHandsTheActivityToEveryPartAndShowsToasts() {
		assertSame(activity, Helper.mAppActivity);
		assertSame(activity, AliPay.mActivity);
		assertSame(activity, WeChatPay.mActivity);
		assertSame(activity, WeChatLogin.mActivity);
		assertSame(activity, UpdateHelper.mActivity);
		assertSame(activity, UserInfoActivity.mActivity);
		// No account is kept when the app first starts, so automatic login is off.
		assertEquals(0, Helper.canAutoLogin());

		activity.showToastInfo("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
