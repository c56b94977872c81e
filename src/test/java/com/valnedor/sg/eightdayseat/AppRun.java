/*
 * Lets Robolectric tests wait on the app's real background requests. until alternates between two
 * steps: letting the app's request threads finish, found by scanning every thread's stack for
 * classes under com.velneria.valnedor.api., and running main-looper tasks in 20 ms steps of the
 * paused clock. It stops when a condition holds or after 15 seconds of wall time. texts and shows
 * walk only VISIBLE views. open and nextStarted turn a started intent into a live activity.
 */
package com.valnedor.sg.eightdayseat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app's screens as a user does: waits for the backend's replies and reads what the screen shows. */
public class AppRun {

	/**
	 * Idles the main looper until the condition holds (the app's own threads talk to the backend meanwhile).
	 * Each main-thread task runs only once no request thread is busy, so a reply's list change and its broadcast land before the next layout.
	 */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, shared by settle and by the loop, whereas step below
		// uses the looper's paused clock.
		long end = System.currentTimeMillis() + 15000;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (true) {
			long step = SystemClock.uptimeMillis() + 20;
			settle(end);
			// A zero time means no task is queued. Tasks due at or before step run one at a time,
			// with a settle after each, so that work posted by a reply is handled before the next
			// task.
			while (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() <= step) {
				looper.runOneTask();
				settle(end);
			}
			// Clamped at zero because runOneTask may already have moved the clock up to step, and
			// a negative Duration cannot be used.
			looper.idleFor(Duration.ofMillis(Math.max(0, step - SystemClock.uptimeMillis())));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// This sleep is real time, which gives the request threads a chance to start before
			// the next round.
			Thread.sleep(10);
		}
	}

	/** Waits, without running the main looper, until no request thread of the app is busy (or the time is up). */
	private static void settle(long end) throws InterruptedException {
		// settle never throws at the deadline; until checks the condition once more and then
		// fails.
		while (busy("com.velneria.valnedor.api.") && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
	}

	private static boolean busy(String prefix) {
		// Every live thread counts, including one that is only parked inside an api class, which
		// keeps busy true until the deadline.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits until the reference lists that ApplicationEx loads at start are in: its loading thread has ended. */
	public static void startListsLoaded() throws Exception {
		threadsDone("com.velneria.valnedor.application.ApplicationEx");
	}

	/** Waits until no thread runs code of the classes whose names start with the prefix (such as the app's request threads). */
	public static void threadsDone(final String prefix) throws Exception {
		until(() -> !busy(prefix));
	}

	/** Waits until the screen starts another activity, and returns its intent. */
	public static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Robolectric takes the intent off its queue, so each started intent is returned
				// once only.
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must name its component, whose class is loaded by name and then created,
		// started and resumed by setup.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The texts of every shown TextView below the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/** Whether a shown text below the view holds the given text. */
	public static boolean shows(View view, String text) {
		for (String shown : texts(view)) {
			if (shown.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
