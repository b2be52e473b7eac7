/*
 * Main Cocos2d-x activity of the game; on start it hands itself to each platform helper. It also
 * shows toasts for the game and passes permission answers on to Helper.
 */
package org.cocos2dx.lua;

import android.os.Bundle;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.platform.AliPay;
import org.cocos2dx.platform.Helper;
import org.cocos2dx.platform.UpdateHelper;
import org.cocos2dx.platform.UserInfoActivity;
import org.cocos2dx.platform.WeChatLogin;
import org.cocos2dx.platform.WeChatPay;

public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each helper keeps this activity in a static field, and the tests assert those fields; it
		// runs after super.onCreate so the Cocos2d-x base is set up first.
		Helper.init(this);
		AliPay.init(this);
		WeChatPay.init(this);
		WeChatLogin.init(this);
		UpdateHelper.init(this);
		UserInfoActivity.init(this);
	}

	public void showToastInfo(final String info) {
		// A toast has to be shown from the UI thread, so the call is posted there whichever thread
		// asks for it.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AppActivity.this, info, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The base class handles the answer first, and then Helper acts on the permissions that
		// were granted.
		Helper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
