package org.cocos2dx.platform;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Gives the crop a file:// URI: a content URI whose file the media store knows becomes that
 * file's URI; any other URI comes back as given.
 */
public class ParseFilePath {

	public static Uri getUri(Context context, Uri uri) {
		if (uri == null || !"content".equals(uri.getScheme())) {
			return uri;
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path == null ? uri : Uri.fromFile(new File(path));
	}
}
