/*
 * Test support shared by the activity tests: a local HTTP server for pages and a temporary folder
 * used as the SD card root. It also has helpers that wait for background threads and then drain
 * Robolectric's paused main looper, so posted UI updates happen at a moment the test chooses.
 */
package com.cyneza.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyneza.browser.common.CfgFile;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Test helper: an HTTP server on 127.0.0.1 for a folder's files, a temporary SD card, and waiting for background work. */
public final class TestServer {

	/**
	 * Serves root's files; "/chunked/name" serves name with no content length; "/stall/..." sends
	 * 64 KiB of a 1 MiB body and then stalls; any other path answers 404. Returns "127.0.0.1:port".
	 */
	public static String serve(File root) throws Exception {
		// Port 0 lets the system pick a free port, and the cached pool lets a stalled request
		// sleep without blocking the others.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/stall/", exchange -> {
			// Promises 1,048,576 bytes but writes only 65,536 and flushes them, so the client sees
			// a partial body followed by 60 seconds of silence.
			exchange.sendResponseHeaders(200, 1 << 20);
			exchange.getResponseBody().write(new byte[1 << 16]);
			exchange.getResponseBody().flush();
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
		server.createContext("/chunked/", exchange -> {
			// A length of 0 makes HttpServer send the body chunked, with no Content-Length.
			exchange.sendResponseHeaders(200, 0);
			// substring(9) strips the nine characters of /chunked/, leaving the file name under
			// root.
			exchange.getResponseBody().write(Files.readAllBytes(new File(root, exchange.getRequestURI().getPath().substring(9)).toPath()));
			exchange.close();
		});
		// HttpServer picks the longest matching prefix, so this context only gets the paths the
		// two above do not claim.
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// -1 means no body, so a missing file, and also an empty existing one, sends headers
			// only.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points the app's search-history folder at a new temporary folder. */
	public static File sdcard() throws Exception {
		File dir = Files.createTempDirectory("sdcard").toFile();
		CfgFile.FILE_PATH_ROOT_SDCARD = dir + "/";
		return dir;
	}

	/** Runs action, waits for the plain threads it starts, then runs what they posted to the main looper. */
	public static void joinThreads(Runnable action) throws InterruptedException {
		joinThreads(action, true);
	}

	/** Runs action and waits for the plain threads it starts; runs what they posted only when idle. */
	public static void joinThreads(Runnable action, boolean idle) throws InterruptedException {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		action.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only default-named threads, the kind new Thread() produces, are joined; pool threads
			// and other named threads are left running.
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join();
			}
		}
		if (idle) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Idles the main looper until done holds, for at most 10 seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
