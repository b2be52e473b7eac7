/*
 * Checks UpdateHelper's APK download against a local HTTP server: a full download, resuming a
 * .temp part, a server that ignores Range, a reply with no length, and missing storage. It also
 * checks that an APK not signed like the app is not installed.
 */
package org.cocos2dx.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class UpdateHelperTest extends PlatformTestBase {

	/**
	 * The APK is 50000 bytes filled from Random(1), so every run serves the same content.
	 */
	private final byte[] apk = new byte[50000];
	private HttpServer server;
	private String url;
	/**
	 * range is written on the server thread, while ignoreRange and noLength are read there, so all
	 * three are volatile.
	 */
	private volatile String range;
	private volatile boolean ignoreRange;
	private volatile boolean noLength;

	/** Serves game.apk on this machine, with Range and Last-Modified as a download server does. */
	@Before
	public void startServer() throws Exception {
		new Random(1).nextBytes(apk);
		// Port 0 lets the system pick a free port; the URL built below reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			range = exchange.getRequestHeaders().getFirst("Range");
			// "bytes=20000-" has its non-digits removed and parses as 20000; with no Range header,
			// or ignoreRange set, the server sends from 0.
			int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.getResponseHeaders().add("Last-Modified", "Tue, 01 Dec 2026 10:00:00 GMT");
			// The server answers 206 for a part and 200 for the whole file; a length of 0 makes
			// HttpServer use chunked encoding, which sends no Content-Length.
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, noLength ? 0 : apk.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk, from, apk.length - from);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private File download(int handlerId) throws Exception {
		// The finished file is named after the last part of the URL and saved in the APK folder.
		File apkFile = new File(DouzhiUtils.getApkPath() + UpdateHelper.getApkFileName(url));
		UpdateHelper.startUpdateGame(url, handlerId);
		// "1" reaches Lua at once, which means only that the download has started.
		assertEquals(Arrays.asList("1"), lua(handlerId));
		// The test polls for up to 10 s until the file exists and UpdateHelper reports it ready to
		// install.
		for (int i = 0; i < 1000 && !(apkFile.exists() && UpdateHelper.isReadyForInstall() == 1); i++) {
			Thread.sleep(10);
		}
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
		return apkFile;
	}

	@Test
	public void downloadsTheUpdateAndRefusesAnApkNotSignedLikeTheApp() throws Exception {
		assertFalse(UpdateHelper.isApkFileExist(url));
		download(3);
		assertEquals("game.apk", UpdateHelper.getApkFileName(url));
		assertEquals(apk.length, UpdateHelper.getApkAllSize());
		assertEquals(apk.length, UpdateHelper.getApkDownSize());
		assertTrue(UpdateHelper.isApkFileExist(url));

		// The random bytes are not signed like the app, so no install activity is started.
		Helper.installApkFile(url);
		assertNull(nextStarted());
	}

	@Test
	public void resumesAPartialDownload() throws Exception {
		// A partial download is kept as the name plus ".temp"; here it holds the first 20000
		// bytes.
		try (FileOutputStream part = new FileOutputStream(DouzhiUtils.getApkPath() + "game.apk.temp")) {
			part.write(apk, 0, 20000);
		}
		download(4);
		// The download resumes by asking for the rest from byte 20000.
		assertEquals("bytes=20000-", range);
		assertEquals(apk.length, UpdateHelper.getApkAllSize());
	}

	@Test
	public void aServerThatIgnoresTheRangeGivesTheWholeFileOnce() throws Exception {
		// The server sends the whole file with status 200 even though a part exists, and the
		// result must still equal the APK exactly.
		ignoreRange = true;
		try (FileOutputStream part = new FileOutputStream(DouzhiUtils.getApkPath() + "game.apk.temp")) {
			part.write(apk, 0, 20000);
		}
		download(6);
		assertEquals(apk.length, UpdateHelper.getApkAllSize());
	}

	@Test
	public void aDownloadWithoutALengthFailsWithoutStoppingTheApp() throws Exception {
		noLength = true;
		UpdateHelper.startUpdateGame(url, 7);
		assertEquals(Arrays.asList("1"), lua(7));
		boolean failed = false;
		for (int i = 0; i < 500 && !failed; i++) {
			Thread.sleep(10);
			// UpdateHelper logs its size error under the tag "tag", and the test waits up to 5 s
			// for it.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
				failed |= item.msg.equals("error: can't get file size !");
			}
		}
		assertTrue(failed);
		// After the failure no finished APK exists.
		assertFalse(new File(DouzhiUtils.getApkPath() + "game.apk").exists());
	}

	@Test
	public void withoutExternalStorageNothingIsDownloaded() {
		// With no mounted storage, Lua gets "0" and nothing is downloaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		UpdateHelper.startUpdateGame(url, 5);
		assertEquals(Arrays.asList("0"), lua(5));
	}
}
