package org.cocos2dx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserInfoActivityTest extends PlatformTestBase {

	/** Opens the avatar screen as openNativeCamera asks, and picks the gallery in its dialog. */
	private UserInfoActivity openAndPickGallery() {
		// With the camera permission granted, openNativeCamera starts UserInfoActivity instead of
		// asking for permissions.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Helper.openNativeCamera("https://example.com/up", "42", 91);
		Intent open = nextStarted();
		assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("https://example.com/up", open.getStringExtra("url"));
		// The userId string "42" arrives as the int extra 42, and the handler id arrives under
		// "HandlerID".
		assertEquals(42, open.getIntExtra("userId", 0));
		assertEquals(91, open.getIntExtra("HandlerID", 0));

		UserInfoActivity avatar = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
		// Item 0 of the avatar screen's dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return avatar;
	}

	@Test
	public void withoutTheCameraPermissionItIsRequested() {
		Helper.openNativeCamera("https://example.com/up", "42", 90);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The request uses code 2 and asks for both the camera and write-storage permissions.
		assertEquals(2, request.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
				Arrays.asList(request.requestedPermissions));
		// Robolectric records the permission request as a started activity, and nothing else is
		// started after it.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
		assertNull(nextStarted());
	}

	@Test
	public void galleryPictureIsCroppedAndSavedAsTheAvatar() throws Exception {
		UserInfoActivity avatar = openAndPickGallery();
		ShadowActivity screen = shadowOf(avatar);
		Intent gallery = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

		// The inserted media-store row lets ParseFilePath find a file path for the picked content
		// URI.
		ContentValues known = new ContentValues();
		known.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		known.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri picked = avatar.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, known);
		screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = screen.getNextStartedActivityForResult().intent;
		assertEquals("file", crop.getData().getScheme());
		assertTrue(crop.getData().getPath().contains("/Pictures/picked"));
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a 200x200 JPEG to the crop's output file before reporting RESULT_OK.
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent());

		// Handler 91 gets "1", the avatar is saved for user 42 in the app's files folder, and the
		// screen closes.
		assertEquals(Arrays.asList("1"), lua(91));
		assertTrue(new File(avatar.getFilesDir(), "user/user_id_42.jpg").length() > 0);
		assertTrue(avatar.isFinishing());
	}

	@Test
	public void cancelledPickFinishesWithoutLua() {
		UserInfoActivity avatar = openAndPickGallery();
		Intent gallery = shadowOf(avatar).getNextStartedActivityForResult().intent;
		// A cancelled gallery pick closes the screen, and no answer reaches Lua.
		shadowOf(avatar).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertTrue(avatar.isFinishing());
		assertEquals(Collections.emptyList(), lua(91));
	}
}
