/*
 * Tests LaunchWork's data handling: prepareData unpacks the bundled pack into the game directory
 * only once, both zip extractors refuse entries that climb out with "..", and getVersionInfo plus
 * download fetch a patch from a loopback server and move the launcher's progress bar. The zip
 * helper builds small archives on the fly. Only the download test creates a server, so stopServer
 * checks for null.
 */
package com.norvera.kworld.androiddrv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchWorkDataTest {

	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/** Writes a zip of (name, text) pairs. */
	private static String zip(File file, String... namesAndTexts) throws IOException {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(UTF_8));
			}
		}
		return file.getPath();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), UTF_8);
	}

	@Test
	public void prepareDataUnpacksThePackOnce() throws Exception {
		GameActivity activity = GameRun.start();
		LaunchWork work = activity.getLaunchWork();
		String path = activity.getAppDataPath() + "/game";

		// The first call extracts data/readme.txt, writes install.log and leaves no data.zip
		// behind.
		assertTrue(work.prepareData(path));
		File text = new File(path, "data/readme.txt");
		assertTrue(read(text).startsWith("Placeholder data pack"));
		assertTrue(new File(path, "install.log").exists());
		assertFalse(new File(path, "data.zip").exists());

		// With the extracted file deleted, a second call must not extract again.
		text.delete();
		assertTrue(work.prepareData(path));
		assertFalse("second call does nothing", text.exists());

		try {
			// Extracted under path/in, "../out.txt" would land at path/out.txt; this extractor
			// must throw IOException, and the file must not exist.
			work.decompressByApacheZipFile(zip(new File(path, "bad.zip"), "../out.txt", "x"), path + "/in");
			fail("a \"..\" entry is refused");
		} catch (IOException expected) {
		}
		assertFalse(new File(path, "out.txt").exists());
	}

	@Test
	public void updateDownloadCountsSizeAndMovesTheProgressBar() throws Exception {
		// Three KB of zeros, so the label is expected to read "3KB/3KB".
		final byte[] body = new byte[3 * 1024];
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/patch/1.zip", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String url = base + "/patch/1.zip";
		GameActivity activity = GameRun.start();
		LaunchWork work = activity.getLaunchWork();

		assertTrue(work.getVersionInfo(url));
		// getVersionInfo records the size the server reports as the total download size.
		assertEquals(body.length, work.mTotalDownloadSize);
		File file = new File(activity.getAppDataPath(), "update/v2/1.zip");
		assertTrue(work.download(url, file.getPath()));
		assertEquals(body.length, file.length());
		ShadowLooper.idleMainLooper();
		ProgressWindow bar = activity.getMainWindow().getLauncherWindow().mMainProgressBar;
		// All 3072 of 3072 bytes were received, so progress is 1.0.
		assertEquals(1.0f, bar.mProgress, 0.0f);
		assertEquals("3KB/3KB", bar.mProgressLabel.getText().toString());

		// The server answers 404 for an unknown path, and download reports it as false.
		assertFalse(work.download(base + "/missing.zip", file.getPath() + ".2"));
	}

	@Test
	public void decompressExtractsTheNamedEntryLast() throws Exception {
		GameActivity activity = GameRun.start();
		LaunchWork work = activity.getLaunchWork();
		File dir = new File(activity.getAppDataPath(), "unpack");
		String to = dir.getPath() + "/";

		// "./version.txt" is the same file: it would overwrite "version.txt" unless that is written last.
		String update = zip(new File(dir, "u.zip"), "version.txt", "new", "./version.txt", "old", "res/a.txt", "a",
				"res/\u97f3\u4e50.txt", "b");
		// The third argument names the entry written last, so "version.txt" ends up holding "new"
		// rather than the "old" of "./version.txt". The non-ASCII entry name must survive
		// extraction.
		assertTrue(work.decompress(update, to, "version.txt"));
		assertEquals("new", read(new File(dir, "version.txt")));
		assertEquals("a", read(new File(dir, "res/a.txt")));
		assertEquals("b", read(new File(dir, "res/\u97f3\u4e50.txt")));

		// An archive with no entries still counts as success.
		assertTrue(work.decompress(zip(new File(dir, "empty.zip")), to, "version.txt"));
		// Unlike decompressByApacheZipFile, decompress reports a ".." entry by returning false;
		// the entry would have landed in dir's parent.
		assertFalse(work.decompress(zip(new File(dir, "bad.zip"), "../out.txt", "x"), to, ""));
		assertFalse(new File(dir.getParentFile(), "out.txt").exists());
	}
}
