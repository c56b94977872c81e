/*
 * Drives a cold start under Robolectric with native graphics: it resolves the package's launch
 * intent, checks that it names SplashActivity and sets that activity up, then opens the activity
 * started next and waits until the main screen shows a known feed item. The visible texts are
 * printed and the decor view is drawn into target/start.png before the last assertion, so a
 * failure of that last check still leaves a screenshot behind.
 */
package com.valnedor.sg.eightdayseat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.valnedor.sg.eightdayseat.ui.activity.MainFragmentActivity;
import com.valnedor.sg.eightdayseat.ui.activity.SplashActivity;

/** The start: the launcher opens the splash, which goes on to the main screen with the 8 Days feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startReachesTheFeed() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
		// and the getComponent call would then fail here instead.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();

		Intent next = AppRun.nextStarted();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		final Activity main = AppRun.open(next);
		final View root = main.getWindow().getDecorView();
		// Polls through AppRun.until until the given item is on screen; the texts and the picture
		// are taken only after that.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.shows(root, "Laksa that beats the queue.");
			}
		});

		List<String> texts = AppRun.texts(root);
		System.out.println("Main screen: " + texts);
		// The view must already be laid out: createBitmap throws for a width or height of zero.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(AppRun.shows(root, "Sakura Sushi Bar"));
	}
}
