/*
 * Checks the launcher's start state and how it reacts to broadcasts. Menu item names open the
 * menu, push child screens into the content frame or start the share chooser, and a slider click
 * with a web action starts a view intent for its URL. menuItem() broadcasts a name and settles the
 * looper, so each step's effects show before the asserts.
 */
package com.mirabex.tunekast3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.mirabex.tunekast3.activities.CarActivity;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.TrafficActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	@Test
	public void startsToTheLauncherWithStoppedPlayerLogoAndMenu() {
		MainActivity main = launch();
		// A stopped player shows its pause layout and hides the play one.
		assertEquals(View.VISIBLE, main.findViewById(R.id.pause_view_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.play_view_layout).getVisibility());
		assertNotNull(((ImageView) main.findViewById(R.id.station_image_view)).getDrawable());
		assertTrue(((ViewGroup) main.findViewById(R.id.menuFrame)).getChildAt(0) instanceof ViewFlipper);
	}

	@Test
	public void handsOnTheBroadcastsAndChildrenCloseBackToTheLauncher() {
		MainActivity main = launch();
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.content_frame);

		menuItem(main, "Open menu");
		// The menu opens with an animation, so a full second passes before the flipper shows its
		// open child 3.
		advance(1000);
		assertEquals(3, ((ViewFlipper) ((ViewGroup) main.findViewById(R.id.menuFrame)).getChildAt(0)).getDisplayedChild());

		menuItem(main, "Traffic");
		Activity traffic = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(traffic instanceof TrafficActivity);
		assertEquals("http://127.0.0.1:8765/traffic", traffic.getIntent().getStringExtra("nxt_scrn_url"));
		// popActivity empties the content frame and finishes the child.
		main.popActivity();
		assertEquals(0, frame.getChildCount());
		assertTrue(traffic.isFinishing());

		menuItem(main, "Car Mode");
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CarActivity);
		// Car Mode is then the frame's only child.
		assertEquals(1, frame.getChildCount());

		menuItem(main, "Share");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share text is in the intent wrapped inside the chooser.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://127.0.0.1:8765/", share.getStringExtra(Intent.EXTRA_TEXT));

		main.sendBroadcast(new Intent("com.mirabex.WMMJFM.sliderOrCurrentMasterItemClicked")
				.putExtra("action_type", "web1").putExtra("action_url", "http://127.0.0.1:8765/"));
		settle(0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1:8765/", web.getDataString());
	}

	private static void menuItem(MainActivity main, String name) {
		main.sendBroadcast(new Intent("com.mirabex.WMMJFM.menuItemClicked").putExtra("com.mirabex.WMMJFM.menuItemExtras", name));
		settle(0);
	}
}
