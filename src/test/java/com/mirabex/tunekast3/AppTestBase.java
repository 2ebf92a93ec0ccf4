package com.mirabex.tunekast3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.mirabex.stationserver.StationServer;
import com.mirabex.tunekast3.activities.BaseExtendedActivity;
import com.mirabex.tunekast3.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs the app as its start does: the station server stand-in on this machine, the launcher group with its
 * children (what Robolectric, the host, needs for child screens is done here, never in main code).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static StationServer server;

	@Before
	public void startHost() {
		synchronized (AppTestBase.class) {
			if (server == null) {
				try {
					server = StationServer.start(8765);
				} catch (java.io.UncheckedIOException alreadyRunning) {
					// a station server already runs on this machine's port (e.g. the README's start)
				}
			}
		}
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	private MainActivity launched;

	/** The launcher, created, started and resumed, with the server's answers delivered and its menu built. */
	protected MainActivity launch() {
		closeLauncher();
		launched = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = ((ViewGroup) launched.findViewById(R.id.menuFrame)).getChildAt(0);
		for (int i = 0; i < 300 && menu.getVisibility() != View.VISIBLE; i++) {
			settle(100);
		}
		settle(1000);
		return launched;
	}

	/** Destroys the launcher, so that nothing of it runs on into the next test. */
	@After
	public void closeLauncher() {
		if (launched != null) {
			ReflectionHelpers.callInstanceMethod(launched, "performDestroy");
			launched = null;
		}
	}

	/** Starts a child screen in the group as the launcher does, with the host's parent fix. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T push(BaseExtendedActivity group, Intent intent) {
		T child = (T) group.pushActivity(intent);
		shadowOf(child).setParent(group);
		return child;
	}

	/** Registers a playable media URL, standing in for the network and the audio device. */
	protected static void media(String url, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
	}

	/** Lets worker threads (HTTP) answer and runs the main looper's due tasks, for the given real time. */
	protected static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Advances the looper clock in 10 ms steps: one long idle stops at a change of track, and with the
	 * choreographer paused (the player's endless animations) a step delivers at most one frame.
	 */
	protected static void advance(long ms) {
		for (long t = 0; t < ms; t += 10) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** The texts of the visible text views under a view. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
