/*
 * Test helper over the device folder named by the DEVICE_DIR environment variable. It covers the
 * log file the tests read for commands and a root-denied flag file, and it offers polling helpers
 * that idle Robolectric's main looper between checks.
 */
package com.ralvaria.hidebar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvaria.hidebar.util.SystemBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The device stand-in of stubs/device as the tests see it: its log and whether it grants root.
 */
final class Device {

	/** the device folder, named by DEVICE_DIR */
	static final File DIR = new File(System.getenv("DEVICE_DIR"));

	/** the device log */
	static final File LOG = new File(DIR, "log");

	/**
	 * Empties the log, grants root and clears the state that the app keeps for the life of its
	 * process, since all tests share one process.
	 */
	static void reset() throws Exception {
		DIR.mkdirs();
		// Opening a FileOutputStream truncates the log to empty.
		new FileOutputStream(LOG).close();
		denyRoot(false);
		// These fields are reset by name through reflection, so renaming them in RootAvailableTask
		// or SystemBarUtil breaks the setup of every test.
		setStatic(RootAvailableTask.class, "suAvailable", null);
		setStatic(SystemBarUtil.class, "hideBarThread", null);
		// Clears the last toggle time, so the first toggle of a test is not judged a repeat of one
		// from an earlier test.
		setStatic(SystemBarUtil.class, "lastTime", 0L);
	}

	/** The user of the device denies root, or grants it again. */
	static void denyRoot(final boolean denied) throws Exception {
		final File flag = new File(DIR, "root-denied");
		if (denied) {
			flag.createNewFile();
		} else {
			flag.delete();
		}
	}

	/** @return what the device has logged so far */
	static String log() throws Exception {
		return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
	}

	/** Waits until the device has logged the line. */
	static void awaitLog(final String line) throws Exception {
		// The trailing newline makes the text match up to the end of a line: "kill -s STOP 12"
		// won't match a logged "kill -s STOP 123".
		await(() -> log().contains(line + "\n"));
	}

	/** Runs the main looper until the condition holds, for 20 s at most. */
	static void await(final Callable<Boolean> condition) throws Exception {
		final long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is tried before the deadline check, so it gets one last try; after 20
			// s the assertion fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private static void setStatic(final Class<?> type, final String name, final Object value)
			throws Exception {
		final Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
