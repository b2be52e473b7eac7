package org.cocos2dx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.cytx.ttdwmj.wdj.wxapi.WXEntryActivity;
import com.cytx.ttdwmj.wdj.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeChatTest extends PlatformTestBase {

	private static final String APP_ID = "wx1234567890abcdef";

	private void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
		shadowOf(activity.getPackageManager()).installPackage(wechat);
	}

	/** Plays WeChat's side: opens the entry activity that its answer names. */
	private Intent answerFromWeChat(Class<? extends Activity> entry) {
		Intent answer = nextStarted();
		assertEquals(entry.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(entry, answer).setup();
		return answer;
	}

	@Test
	public void loginWithoutWeChatShowsAToast() {
		assertEquals(0, WeChatLogin.isWXAppInstalled(APP_ID));
		assertEquals("还未安装微信客户端哦", ShadowToast.getTextOfLatestToast());
		WeChatLogin.sendAutoReq(APP_ID, 70);
		assertNull(nextStarted());
	}

	@Test
	public void loginSendsWeChatsCodeToLua() {
		installWeChat();
		assertEquals(1, WeChatLogin.isWXAppInstalled(APP_ID));
		WeChatLogin.sendAutoReq(APP_ID, 71);
		String code = answerFromWeChat(WXEntryActivity.class).getStringExtra(WXAPIFactory.EXTRA_CODE);
		assertEquals(Arrays.asList("{\"status\":0,\"code\":\"" + code + "\"}"), lua(71));
	}

	@Test
	public void linkShareReachesLua() {
		installWeChat();
		Helper.tencentShare(1, "%s invites you", "come", "https://example.com/s", 2, 1, 72);
		Intent answer = answerFromWeChat(WXEntryActivity.class);
		assertEquals(1, answer.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
		assertEquals("Mahjong invites you", answer.getStringExtra(WXAPIFactory.EXTRA_TITLE));
		assertEquals(Arrays.asList("{\"status\":1}"), lua(72));
	}

	@Test
	public void imageShareSendsTheFileToTheTimeline() throws Exception {
		installWeChat();
		File image = new File(activity.getFilesDir(), "shot.png");
		Helper.shareImgToWeChat(1, "t", "d", image.getPath(), true, 73);
		assertNull(nextStarted());

		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Helper.shareImgToWeChat(1, "t", "d", image.getPath(), true, 74);
		Intent answer = answerFromWeChat(WXEntryActivity.class);
		assertEquals(1, answer.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
		assertEquals(image.getPath(), answer.getStringExtra(WXAPIFactory.EXTRA_IMAGE_PATH));
		assertEquals(Arrays.asList("{\"status\":1}"), lua(74));
	}

	@Test
	public void payAnswersUnpaidAndNeedsEveryKey() {
		installWeChat();
		String pay = "{\"payType\":2,\"appID\":\"" + APP_ID + "\",\"partnerId\":\"p\",\"prepayId\":\"w1\","
				+ "\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"package\":\"Sign=WXPay\"";
		Helper.cmgePay(pay + "}", 75);
		assertNull(nextStarted());

		Helper.cmgePay(pay + ",\"sign\":\"s\"}", 76);
		answerFromWeChat(WXPayEntryActivity.class);
		assertEquals(Arrays.asList("-2"), lua(76));
	}
}
