/*
 * Robolectric tests of three app features driven through the launcher: analytics hits, test data
 * and test-mode colouring. The first test plays and pauses the radio on a freshly built
 * MainActivity, then reads the hits stored by the last two trackers. The other two tests set
 * SharedPreferences flags and check that TestingHelper changes data or colours only once test_mode
 * is true. Every test relies on AppTestBase for the local station server, media registration and
 * looper settling.
 */
package com.mirabex.tunekast3;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.models.StationSettings;
import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.modules.TestingHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;

import static org.junit.Assert.*;

public class AnalyticsTest extends AppTestBase {

	@Test
	public void trackersGetSessionsAndRadioEvents() {
		List<Tracker> all = GoogleAnalytics.getInstance(null).getTrackers();
		// subList keeps only the last two entries; with five trackers listed it keeps indexes 3
		// and 4, which the assertion below expects to carry the app's two tracking ids.
		List<Tracker> trackers = all.subList(all.size() - 2, all.size());
		StationProfile p = StationSettings.load(RuntimeEnvironment.getApplication()).getStationProfile();
		// Registers the profile's news, pre-stream ad and stream URLs as playable media. The
		// stream lasts 600000 ms, so it is still playing when pause is clicked 5000 ms after play.
		media(p.getBreakingNewsUrl(), 1000);
		media(p.getAdBeforeStreamUrl(), 1000);
		media(p.getStreamUrl(), 600000);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		settle(2000);
		ShadowChoreographer.setPaused(true); // else the player's frames run the clock to the stream's end
		c.get().findViewById(R.id.play_image_button).performClick();
		// Five seconds of 10 ms steps let play get past the first items and report radio on before
		// pause is clicked.
		advance(5000);
		c.get().findViewById(R.id.pause_image_button).performClick();
		advance(100);
		c.pause().stop().destroy(); // destroyed, so that its timers stop before the next test
		assertEquals(Arrays.asList("UA-0000001-1", "UA-0000002-1"),
				Arrays.asList(trackers.get(0).getTrackingId(), trackers.get(1).getTrackingId()));
		for (Tracker t : trackers) {
			List<String> hits = new ArrayList<String>();
			for (Map<String, String> hit : t.getHits()) {
				// Each hit is flattened to "action sc screenName"; a missing key prints as null,
				// as in "radioOn_android null".
				hits.add(hit.get("action") + " " + hit.get("sc") + " " + hit.get("screenName"));
			}
			String main = MainActivity.class.getName();
			// Both trackers must hold these four hits in exactly this order: session start, radio
			// on, radio off, session end.
			assertEquals(Arrays.asList("session start start " + main, "radioOn_android null " + main,
					"radioOff_android null " + main, "session end end " + main), hits);
		}
	}

	@Test
	public void testersChangeDataOnlyInTestMode() {
		TestingHelper helper = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(TestingHelper.class);
		MultistationItem first = new MultistationItem();
		MultistationMaster master = new MultistationMaster();
		// Two master items and one traffic item are the baseline sizes the checks below compare
		// against.
		master.setCurrentMasterItems(new ArrayList<MultistationItem>(Arrays.asList(first, new MultistationItem())));
		TrafficMaster traffic = new TrafficMaster();
		traffic.setItems(new ArrayList<TrafficItem>(Arrays.asList(new TrafficItem())));
		// Without test_mode, prepareTestData hands back the same object and leaves its contents as
		// they were, as the size checks show.
		assertSame(master, helper.prepareTestData(1102, master));
		assertSame(traffic, helper.prepareTestData(1110, traffic));
		assertEquals(2, master.getCurrentMasterItems().size());
		assertEquals(1, traffic.getItems().size());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so the following calls already see test_mode set.
		prefs.edit().putBoolean("test_mode", true).commit();
		// Even in test mode, id 1103 leaves the master at 2 items, while 1102 grows it to 13.
		assertSame(master, helper.prepareTestData(1103, master));
		assertEquals(2, master.getCurrentMasterItems().size());
		assertSame(master, helper.prepareTestData(1102, master));
		List<MultistationItem> items = master.getCurrentMasterItems();
		assertEquals(13, items.size());
		// The first item is kept at index 0; index 1's icon ends in /large.png and index 12's icon
		// ends in /normal-tall.png.
		assertSame(first, items.get(0));
		assertTrue(items.get(1).getIcon().endsWith("/large.png"));
		assertTrue(items.get(12).getIcon().endsWith("/normal-tall.png"));
		assertSame(traffic, helper.prepareTestData(1110, traffic));
		List<String> ids = new ArrayList<String>();
		for (TrafficItem item : traffic.getItems()) {
			ids.add(item.getId() + " " + item.getLine1());
		}
		// The traffic list now holds four items. The fourth prints as " test4" because its id adds
		// nothing before the space.
		assertEquals(Arrays.asList("361 Test1", "112 test2", "id3 test3", " test4"), ids);
	}

	@Test
	public void colourFeaturesColourMenuAndAdOnlyInTestMode() {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Both colour features are on before either launch, so test_mode is the only thing that
		// differs between the two launches.
		prefs.putBoolean("test_feature_" + TestingHelper.FEATURE_COLORIZE_ADS, true)
				.putBoolean("test_feature_" + TestingHelper.FEATURE_COLORIZE_MENU, true).commit();
		// Without test mode, neither the ad container nor any menu button has a ColorDrawable
		// background; with test mode, all of them do.
		assertEquals("false [false]", coloured(launch()));
		prefs.putBoolean("test_mode", true).commit();
		assertEquals("true [true]", coloured(launch()));
	}

	/**
	 * Gives the ad button parent's ColorDrawable check, then the set of that check over all menu
	 * buttons. A one-value set such as [true] means every button agrees.
	 */
	private static String coloured(MainActivity main) {
		View ad = (View) main.findViewById(R.id.ad_button_view).getParent();
		List<Boolean> buttons = new ArrayList<Boolean>();
		collect(main.findViewById(R.id.menuFrame), buttons);
		return (ad.getBackground() instanceof ColorDrawable) + " " + new java.util.HashSet<Boolean>(buttons);
	}

	private static void collect(View v, List<Boolean> out) {
		// Menu buttons are recognised by a MenuItem tag; the walk visits every descendant
		// depth-first.
		if (v.getTag() instanceof MenuItem) {
			out.add(v.getBackground() instanceof ColorDrawable);
		}
		// The instanceof check in the loop condition ends the loop at once for views that are not
		// groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
