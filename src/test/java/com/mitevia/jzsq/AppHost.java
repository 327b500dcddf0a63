package com.mitevia.jzsq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevia.jzsq.activity.opendoor.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Plays the host's part under Robolectric: runs the main looper while worker threads talk to the
 *  server stand-in, and starts each activity the app asks for. */
public class AppHost {
	public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	public boolean print;

	/** Binding a service hands the app the real service's binder, as Android does. */
	public AppHost() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		BluetoothLeService ble = Robolectric.setupService(BluetoothLeService.class);
		// Once this binder is registered for the component, bindService calls from the app connect
		// to this one service instance and receive its binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), ble.onBind(new Intent(app, BluetoothLeService.class)));
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		// The list keeps start order, and current() is the last entry even if that activity has
		// since finished.
		screens.add(c);
		if (print) System.out.println("SCREEN " + cls.getName() + " " + texts(c.get()));
		return c.get();
	}

	public Activity current() {
		// This is null before the first start, so until() keeps stepping.
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	/** Runs the app for about ms milliseconds (main looper and real worker threads), then starts
	 *  the activities it asked for. Returns the last activity started. */
	@SuppressWarnings("unchecked")
	public Activity settle(long ms) {
		// The loop runs in 50 ms looper steps and rounds up: for example, ms = 120 runs three
		// steps, which is 150 ms.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The short real sleep gives worker threads wall time to post their results back,
			// because idleFor moves only looper time and not real time. An interrupt ends the run
			// early.
			try { Thread.sleep(5); } catch (InterruptedException e) { return current(); }
			// Only one started intent is taken per step, so several starts in a row are drained
			// over the following steps.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents with no component are skipped because there is no class to build.
			if (next != null && next.getComponent() != null) {
				try {
					start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
				} catch (ClassNotFoundException e) {
					if (print) System.out.println("NOT AN ACTIVITY " + next);
				}
			}
		}
		return current();
	}

	/** Runs until an activity of this class is the newest one, or ms pass. */
	public Activity until(Class<? extends Activity> cls, long ms) {
		// The class is checked before each 200 ms step, so this returns at once if it already
		// matches. For example, ms = 2000 allows at most ten steps.
		for (long t = 0; t < ms && !cls.isInstance(current()); t += 200) settle(200);
		return current();
	}

	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out, unlike DoorTest.texts, which keeps them.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	public static void savePng(Activity a, String path) throws Exception {
		View v = a.getWindow().getDecorView();
		// Before layout the decor view measures zero, and createBitmap rejects a zero size, so
		// 480x800 is used instead.
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
