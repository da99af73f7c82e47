/*
 * Stand-in for the parts of the Android host that Robolectric does not play: it starts the app
 * from the launcher activity the manifest names, builds the activities of activity-backed tabs
 * from their Intents with their parent set (as LocalActivityManager did), hands results of
 * activities started through a parent back to that parent, lets the main thread run while the
 * app's own threads work, and makes every media source playable for MediaPlayer.
 */
package com.pelberio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class Host {
	private static final Map<String, Activity> tabs = new HashMap<String, Activity>();

	private Host() {
	}

	/** Media the app plays are all known to MediaPlayer, one second long. */
	public static void media() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Runs the main thread's queue for about ms milliseconds of real time. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's queue until the condition holds; fails after timeoutMs. */
	public static void until(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			sleep(10);
		}
	}

	/** Starts the activity the manifest marks MAIN/LAUNCHER, as the launcher does. */
	public static Activity launch() {
		tabs.clear();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return build(intent, null);
	}

	/** Builds and runs the activity that the given one started last, with the given parent. */
	public static Activity next(Activity from, Activity parent) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		if (started == null)
			throw new AssertionError("nothing was started");
		return build(started.intent, parent);
	}

	/** Builds and runs the activity of an Intent, with the given parent (or none). */
	@SuppressWarnings("unchecked")
	public static Activity build(Intent intent, Activity parent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			if (parent != null)
				shadowOf(controller.get()).setParent(parent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Shows the tab of the given tag and returns its activity, built from the tab's Intent the
	 * first time it is shown.
	 */
	public static Activity tab(TabActivity host, String tag) {
		TabHost tabHost = host.getTabHost();
		tabHost.setCurrentTabByTag(tag);
		String key = System.identityHashCode(host) + "/" + tag;
		Activity child = tabs.get(key);
		if (child == null) {
			Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
			child = build(intent, host);
			tabs.put(key, child);
		}
		return child;
	}

	/**
	 * Finishes an activity that was started for a result and hands its result to the activity that
	 * asked for it (for a tab's child, the tab activity that started it for the child).
	 */
	public static void finish(Activity done, Activity asker, int requestCode) {
		if (!done.isFinishing())
			done.finish();
		ShadowActivity shadow = shadowOf(done);
		shadowOf(asker).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
		idle(0);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
