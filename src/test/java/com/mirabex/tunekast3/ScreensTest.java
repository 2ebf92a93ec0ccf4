/*
 * Checks that the child screens open with their layouts inside the launcher, and that the blank
 * background-test activity stops the way its intent extras say. blank() builds that activity
 * straight through Robolectric, apart from the launcher, and text() reads one of its TextViews by
 * id.
 */
package com.mirabex.tunekast3;

import android.content.Intent;
import android.widget.TextView;

import com.mirabex.tunekast3.activities.BlankActivityForBackgroundTests;
import com.mirabex.tunekast3.activities.CarActivity;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.SongInfoActivity;
import com.mirabex.tunekast3.activities.TrafficActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends AppTestBase {

	@Test
	public void everyScreenOpensWithItsLayout() {
		MainActivity main = launch();
		// Each push must produce a screen that contains its own root layout.
		assertNotNull(push(main, new Intent(main, SongInfoActivity.class).putExtra("nxt_scrn_url", "http://127.0.0.1:8765/song/song1")).findViewById(R.id.songinfo_main_layout));
		assertNotNull(push(main, new Intent(main, TrafficActivity.class).putExtra("nxt_scrn_url", "http://127.0.0.1:8765/traffic")).findViewById(R.id.traffic_list_layout));
		assertNotNull(push(main, new Intent(main, CarActivity.class)).findViewById(R.id.car_mode_root));
	}

	@Test
	public void blankActivityStopsAsItsExtrasSay() throws Exception {
		BlankActivityForBackgroundTests byDefault = blank(new Intent());
		// With no extras the activity announces the 30 s default; after 1.3 s it counts down in
		// the twenties and has not finished.
		assertEquals("Called for default timer (30)", text(byDefault, R.id.call_type_text));
		settle(1300);
		assertTrue(text(byDefault, R.id.additional_text_view).matches("Activity will stop after : 2\\d sec"));
		assertFalse(byDefault.isFinishing());

		BlankActivityForBackgroundTests byTimeout = blank(new Intent()
				.putExtra(BlankActivityForBackgroundTests.EXTRA_STOP_TYPE, BlankActivityForBackgroundTests.STOP_TYPE_BY_TIMEOUT)
				.putExtra(BlankActivityForBackgroundTests.EXTRA_STOP_TIMEOUT, 2500));
		BlankActivityForBackgroundTests byBroadcast = blank(new Intent()
				.putExtra(BlankActivityForBackgroundTests.EXTRA_STOP_TYPE, BlankActivityForBackgroundTests.STOP_TYPE_BY_BROADCAST));
		// Polls up to 10 s for the 2.5 s timeout to finish byTimeout, while the 30 s default keeps
		// running.
		for (int i = 0; i < 100 && !byTimeout.isFinishing(); i++) {
			settle(100);
		}
		assertTrue(byTimeout.isFinishing());
		assertFalse(byDefault.isFinishing());
		settle(1500);
		// Exactly one toast so far. With no broadcast sent, the broadcast-stopped activity shows
		// no countdown and stays open.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("", text(byBroadcast, R.id.additional_text_view));
		assertFalse(byBroadcast.isFinishing());
		// Cancels the default activity's timer by reflection so it cannot fire after the test.
		ReflectionHelpers.callInstanceMethod(byDefault, "cancelTimer");
	}

	private static BlankActivityForBackgroundTests blank(Intent intent) {
		return Robolectric.buildActivity(BlankActivityForBackgroundTests.class, intent).setup().get();
	}

	private static String text(BlankActivityForBackgroundTests activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
