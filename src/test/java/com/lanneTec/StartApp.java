/*
 * Runs the app without a device. main() starts JUnit on this very class, so the Robolectric
 * runner, in native graphics mode, builds the main activity from the launcher intent. The test
 * prints the device name, task name, state text and each pager title, then draws the decor view
 * into a bitmap and writes it as a PNG. The exit status is 0 only when that run succeeded.
 */
package com.lanneTec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanneTec.indication.IndicationActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test; surefire does not pick it up): starts the app as the
 * launcher does, with Robolectric as the host, prints the main screen and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		// Must be set before runClasses creates the runner, which reads it at start.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(IndicationActivity.class, StartTest.launcher()).setup().get();
		System.out.println("device: " + text(activity, R.id.bluetooth_task_setFbluetooth_name));
		System.out.println("task:   " + text(activity, R.id.bluetooth_task_setFtask_name));
		System.out.println("state:  " + text(activity, R.id.title_headerFstate_info_text));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			System.out.println("page " + i + ": " + pager.getAdapter().getPageTitle(i));
		View root = activity.getWindow().getDecorView();
		// setup() has laid out the decor view, so width and height are non-zero, as createBitmap
		// requires.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist; FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/start.png");
	}
}
