/*
 * Tests the update offer. homeOffers announces a version on the stub server, opens the home and
 * builds the DownloadActivity the home starts for DOWNLOAD_VERSION. A forced offer hides cancel
 * and, after sure, starts an install view of the downloaded file, whose bytes match what the
 * server serves. The current version offers nothing, an optional offer can be cancelled, and a
 * failed connection or missing file shows update_error. A reply with no length still downloads.
 * The @Before mounts external storage, and the @After restores version 1.0.6 and the default
 * download URL.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

/** A new version announced -> the home opens DownloadActivity, which downloads the file and asks to install it. */
public class UpdateJobTest extends AppTestSupport {

	@Before
	public void mountSdCard() {
		// The file is written under external storage, so it must count as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restoreVersion() {
		server.setVersion("1.0.6", false);
		server.download = null;
	}

	/** The home's version check with this version announced; returns the download screen it opens. */
	static DownloadActivity homeOffers(String version, boolean force) {
		server.setVersion(version, force);
		IndexActivity home = open(IndexActivity.class);
		waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(IndexActivity.DOWNLOAD_VERSION, next.requestCode);
		return Robolectric.buildActivity(DownloadActivity.class, next.intent).setup().get();
	}

	@Test
	public void forcedUpdateDownloadsThenInstalls() throws IOException {
		// A forced offer leaves no cancel button.
		DownloadActivity download = homeOffers("1.0.7", true);
		assertEquals(View.GONE, download.findViewById(R.id.cancel).getVisibility());
		click(download, R.id.sure);
		assertEquals(View.VISIBLE, download.findViewById(R.id.progress_view).getVisibility());
		waitFor(() -> shadowOf(download).peekNextStartedActivityForResult() != null);
		Intent install = shadowOf(download).getNextStartedActivityForResult().intent;
		File apk = new File(Environment.getExternalStorageDirectory(), "alvatia/Fast.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at alvatia/Fast.apk under external storage.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		try (InputStream served = new URL("http://127.0.0.1:" + server.port() + "/download/Fast.apk").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void sameVersionOffersNothingOptionalCancelsFailedDownloadShowsError() throws IOException {
		// Even forced, the current version starts nothing.
		server.setVersion("1.0.6", true);
		IndexActivity current = open(IndexActivity.class);
		drain();
		assertNull(shadowOf(current).getNextStartedActivityForResult());

		DownloadActivity download = homeOffers("1.0.8", false);
		assertEquals(View.VISIBLE, download.findViewById(R.id.cancel).getVisibility());
		click(download, R.id.cancel);
		assertTrue(download.isFinishing());

		// Port 0 picks a free port; the socket closes as the try ends, so the URL leads to a port
		// nothing listens on.
		try (ServerSocket gone = new ServerSocket(0)) {
			server.download = "http://127.0.0.1:" + gone.getLocalPort() + "/download/Fast.apk";
		}
		download = homeOffers("1.0.8", false);
		click(download, R.id.sure);
		DownloadActivity failing = download;
		waitFor(() -> failing.findViewById(R.id.function_view).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.update_error), text(failing, R.id.download_info));
		assertEquals(View.GONE, failing.findViewById(R.id.progress_view).getVisibility());
		// The failure keeps the screen open with the error text.
		assertFalse(failing.isFinishing());
	}

	@Test
	public void downloadWithoutLengthInstallsMissingFileShowsError() throws IOException {
		HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		chunked.createContext("/", ex -> {
			// Sends 3000 zero bytes with no declared length.
			ex.sendResponseHeaders(200, 0); // chunked: no length
			ex.getResponseBody().write(new byte[3000]);
			ex.close();
		});
		chunked.start();
		// First a server with no length, then a file the stub server lacks.
		String[] urls = { "http://127.0.0.1:" + chunked.getAddress().getPort() + "/Fast.apk",
				"http://127.0.0.1:" + server.port() + "/download/Gone.apk" };
		for (String url : urls) {
			server.download = url;
			DownloadActivity download = homeOffers("1.0.9", false);
			click(download, R.id.sure);
			waitFor(() -> shadowOf(download).peekNextStartedActivityForResult() != null
					|| download.findViewById(R.id.function_view).getVisibility() == View.VISIBLE);
			// The reference comparison works because url is taken from the same array; only the
			// first URL leads to an install.
			assertEquals(url == urls[0], shadowOf(download).getNextStartedActivityForResult() != null);
		}
		chunked.stop(0);
		// The expected 3000 bytes are those of the first download.
		assertEquals(3000, new File(Environment.getExternalStorageDirectory(), "alvatia/Fast.apk").length());
	}
}
