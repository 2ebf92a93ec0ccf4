/*
 * Drives the main menu on the launcher under Robolectric: a grid of item buttons in a paging
 * switcher inside a view flipper, whose child 0 shows it closed and child 3 open. Most tests use
 * the launcher's own menu. station() swaps in a MenuController built from JSON, so the items,
 * images and paging can be set, and disposeStation tears it down after each test. Helpers read the
 * grid by walking the switcher's pages of three rows of three cells and reading each cell's
 * MenuItem tag. touch() sends synthetic events to test taps on cells, the background and the open
 * frame, and sizes come from the injected UiCalculations.
 */
package com.mirabex.tunekast3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.TrafficActivity;
import com.mirabex.tunekast3.controllers.MenuController;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.utils.FramedProgressBar;
import com.mirabex.tunekast3.utils.TunekastViewSwitcher;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.MainMenuCalculations;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.mirabex.tunekast3.verticalui.BlockLine;
import com.mirabex.tunekast3.verticalui.BlockTypes;
import com.mirabex.tunekast3.verticalui.TestingBlock;
import com.mirabex.tunekast3.verticalui.VerticalViewFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

import static com.mirabex.tunekast3.utils.calculations.MainMenuCalculations.*;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {

	private MainActivity main;
	private ViewFlipper flipper;
	private View background;
	/**
	 * Set only by station(); open() and disposeStation use it to tell the test's own menu from the
	 * launcher's.
	 */
	private MenuController own;

	@Before
	public void start() {
		main = launch();
		flipper = (ViewFlipper) ((ViewGroup) main.findViewById(R.id.menuFrame)).getChildAt(0);
		background = main.findViewById(R.id.menuFrameBackground);
		// Blocks until the grid starts with Traffic, the first of the launcher's items.
		awaitGrid("Traffic");
	}

	/** The images load one after another, twice (the rebuild without the ad): waits for the full grid. */
	private void awaitGrid(String firstItem) {
		// Polls up to 100 times at 100 ms, about ten seconds, and returns quietly if the grid
		// never matches, so the later assertions fail instead.
		for (int i = 0; i < 100 && !names().startsWith(firstItem); i++) {
			settle(100);
		}
	}

	@Test
	public void shipsTheItemsThatTheLauncherOpensWithCachedImages() throws Exception {
		assertEquals(View.VISIBLE, flipper.getVisibility());
		// Three items and six empty cells on the single page of nine; names() writes an empty cell
		// as a blank entry.
		assertEquals("Traffic,Car Mode,Share,,,,,,,", names());
		assertEquals(2, ((StateListDrawable) button("Share").getDrawable()).getStateCount());

		// Overwrites Share's cached enabled image with a 7 by 3 bitmap; after the relaunch the
		// button must load it from the cache, so the width read back is 7.
		try (FileOutputStream out = new FileOutputStream(new File(MenuController.getCacheDir(main), "Share_enabled/drawable.png"))) {
			Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		closeLauncher();
		// start() relaunches and waits for the grid again.
		start();
		assertEquals(7, ((StateListDrawable) button("Share").getDrawable()).getStateDrawable(0).getIntrinsicWidth());
	}

	@Test
	public void buildsNineAPageWithPageDots() {
		station();
		// Ten items fill page one and put one on page two; at nine cells a page that makes 18
		// entries, the last eight blank.
		assertEquals("Item 1,Item 2,Item 3,Item 4,Item 5,Item 6,Item 7,Item 8,Item 9,Item 10,,,,,,,,,", names());
		// The page-dot bar is the second child of the switcher's parent.
		assertTrue(((ViewGroup) switcher().getParent()).getChildAt(1) instanceof FramedProgressBar);
	}

	@Test
	public void anEmptyItemAndAnImageThatFailsStillShowTheGridAndTheEmptySlotTakesNoTap() {
		// The item named 'empty' shows as a blank cell, and Item 1 still takes the second cell
		// although both of its image URLs fail.
		station(", {name: 'empty'}, {name: 'Item 1', enableUrl: 'http://127.0.0.1:8765/none.png', focusUrl: 'http://127.0.0.1:8765/none.png'}",
				",Item 1");
		assertEquals(",Item 1,,,,,,,,", names());
		open();
		View empty = cells().get(0);
		// Centre of the empty cell: x from the cell's place inside its row, y from the row's top
		// in the switcher.
		int x = empty.getLeft() + empty.getWidth() / 2;
		int y = ((View) empty.getParent()).getTop() + empty.getHeight() / 2;
		touch(switcher(), y, MotionEvent.ACTION_DOWN, x);
		touch(switcher(), y, MotionEvent.ACTION_UP, x);
		// The menu is still open on child 3, so the tap on the empty cell did nothing.
		assertEquals(3, flipper.getDisplayedChild());
	}

	@Test
	public void withNoAdTheAdSlotStaysHiddenOnItsPage() {
		open();
		idle(2000);
		// The flipper's sibling at index 1 is the ad slot, which stays gone with no ad.
		assertEquals(View.GONE, ((ViewGroup) flipper.getParent()).getChildAt(1).getVisibility());
	}

	@Test
	public void opensClosesByTapsAndTimeAndHintsTheSwipeOnce() {
		station();
		open();
		assertEquals(View.VISIBLE, background.getVisibility());
		// At 800 ms the swipe hint has scrolled to page 1 and stored the flag that it was shown.
		idle(800);
		assertEquals(1, switcher().getCurrentScreen());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("SHARED_IS_MENU_SWIPE_SHOWED", false));
		idle(1000);
		// By 1800 ms the hint has scrolled back to page 0.
		assertEquals(0, switcher().getCurrentScreen());
		// A tap on the background closes the menu.
		touch(background, 0, MotionEvent.ACTION_UP);
		assertEquals(0, flipper.getDisplayedChild());

		open();
		idle(2000);
		// With the flag already set the second open shows no hint, so page 0 holds.
		assertEquals(0, switcher().getCurrentScreen());
		View frame = main.findViewById(R.id.menuOpenFrame);
		// A tap in the top tenth of the open frame is not handled and leaves the menu open; one at
		// a fifth of its height closes it.
		assertFalse(touch(frame, frame.getHeight() / 10, MotionEvent.ACTION_UP));
		assertEquals(3, flipper.getDisplayedChild());
		touch(frame, frame.getHeight() / 5, MotionEvent.ACTION_UP);
		assertEquals(0, flipper.getDisplayedChild());

		open();
		// Left alone, the menu is still open at 9 s and has closed by 11.5 s.
		settle(9000);
		assertEquals(3, flipper.getDisplayedChild());
		settle(2500);
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void aTapOnAButtonSendsItsItem() {
		open();
		ImageView traffic = button("Traffic");
		int x = traffic.getLeft() + traffic.getWidth() / 2;
		int y = ((View) traffic.getParent()).getTop() + traffic.getHeight() / 2;
		touch(switcher(), y, MotionEvent.ACTION_DOWN, x);
		touch(switcher(), y, MotionEvent.ACTION_UP, x);
		settle(0);
		List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
		Intent item = sent.get(sent.size() - 1);
		// The tap sends the clicked item as a broadcast carrying its name, its next-screen URL and
		// title, and a view type.
		assertEquals(MenuController.ACTION_MENU_ITEM_CLICKED, item.getAction());
		assertEquals("Traffic", item.getStringExtra(MenuController.EXTRAS_MENU_ITEM));
		assertEquals("http://127.0.0.1:8765/traffic", item.getStringExtra("nxt_scrn_url"));
		assertEquals("Traffic", item.getStringExtra("nxt_scrn_title"));
		assertTrue(item.hasExtra("view_type"));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TrafficActivity);
	}

	@Test
	public void menuSizesFitTheScreenWidthAndTheAdFitsOneCellEitherWay() {
		// Robolectric's default screen: 320 px wide, density 1
		MainMenuCalculations m = menuSizes();
		// These ten values, read by index through sizes(), hold for the 320 px default screen.
		assertArrayEquals(new int[] {304, 300, 12, 8, 101, 96, 101, 55, 52, 12}, sizes(m));
		// Sets a base ad size of 100 by 400 and recomputes from the injected calculations before
		// the four ad values are read.
		m.debugSetBaseAdItemSizes(100f, 400f);
		m.cahceCaculation(calculations());
		assertArrayEquals(new int[] {62, 96, 50, 12}, new int[] {m.get(AD_ITEM_WIDTH), m.get(AD_ITEM_HEIGHT),
				m.get(AD_ITEM_LEFT_MARGIN), m.get(AD_ITEM_TOP_MARGIN)});
	}

	@Test
	public void testingBlockGivesSixLinesThatCrashOrResizeTheMenuAd() {
		TestingBlock block = RoboGuice.getInjector(main).getInstance(TestingBlock.class);
		block.initialize(main);
		ViewGroup view = block.createView(new VerticalViewFactory(), new BlockLine(BlockTypes.TYPE_TESTING_BLOCK));
		ViewGroup lines = (ViewGroup) view.getChildAt(0);
		// Line height from the shared calculations; the block must be exactly six of these lines
		// tall.
		int line = calculations().get(R.id.block_view_testing_line_id, CalculationTypes.Height);
		assertTrue(line > 0);
		assertEquals(6, lines.getChildCount());
		assertEquals(6 * line, view.getLayoutParams().height);
		assertEquals(line, lines.getChildAt(5).getLayoutParams().height);
		// Clicking the first line throws ArithmeticException and the second NullPointerException;
		// fail() runs only if no exception comes.
		try {
			lines.getChildAt(0).performClick();
			fail();
		} catch (ArithmeticException expected) {
		}
		try {
			lines.getChildAt(1).performClick();
			fail();
		} catch (NullPointerException expected) {
		}
		// The sixth line makes the menu ad as tall as a menu item.
		lines.getChildAt(5).performClick();
		assertEquals(menuSizes().get(ITEM_HEIGHT), menuSizes().get(AD_ITEM_HEIGHT));
	}

	/**
	 * A station of ten items and the ad, handed to a menu on the launcher's root in place of the shipped one
	 * (which opens three).
	 */
	private void station() {
		StringBuilder items = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			// Every item uses the same pair of share images, so only the names tell the cells
			// apart.
			items.append(", {name: 'Item ").append(i).append("', enableUrl: 'http://127.0.0.1:8765/images/menu_share.png',")
					.append(" focusUrl: 'http://127.0.0.1:8765/images/menu_share_on.png'}");
		}
		station(items.toString(), "Item 1");
	}

	/** A station of the ad and the given items; waits until the grid without the ad starts with the given cells. */
	private void station(String items, String firstCells) {
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.menuFrame);
		frame.removeAllViews();
		// The 'ad' entry always comes first, so each items string starts with a comma to follow it
		// in the JSON array. The controller gets the main root, and the test then takes the new
		// flipper from the emptied menu frame.
		own = new MenuController(main, new Gson().fromJson("{menuItems: [{name: 'ad'}" + items + "]}", NavigationControl.class),
				(ViewGroup) main.findViewById(R.id.main_root));
		flipper = (ViewFlipper) frame.getChildAt(0);
		awaitGrid(firstCells);
	}

	@After
	public void disposeStation() {
		// Only the test's own controller is disposed, and the null reset makes a second call do
		// nothing.
		if (own != null) {
			own.dispose();
			own = null;
		}
	}

	/**
	 * Opens by the player's menu button, or the test's own station by its controller. Robolectric flips
	 * ViewAnimators without animations: start them as Android does.
	 */
	private void open() {
		if (own == null) {
			main.findViewById(R.id.menu_image_view).performClick();
		} else {
			own.optionsButtonIsPressed();
		}
		// After the click settles, the flipper's out and in animations are started by hand on
		// children 0 and 3. The 400 ms of looper time lets them run before the open state is
		// checked.
		settle(0);
		animate(0, flipper.getOutAnimation());
		animate(3, flipper.getInAnimation());
		idle(400);
		assertEquals(3, flipper.getDisplayedChild());
	}

	/** One long idle of the looper clock, frames included: the swipe hint's scroll runs on them. */
	private static void idle(long ms) {
		// Advances the main looper clock in one step, running the frames that fall due on the way.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void animate(int child, Animation animation) {
		// Reset first, so an animation used in an earlier open runs again from its start.
		animation.reset();
		flipper.getChildAt(child).startAnimation(animation);
	}

	private static boolean touch(View view, int y, int action, int... x) {
		// Event times are 0 and x defaults to 10 px when none is passed; the result is whether the
		// view handled the event.
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.length > 0 ? x[0] : 10, y, 0));
	}

	private TunekastViewSwitcher switcher() {
		// The switcher is the first child of the open frame's second child.
		return (TunekastViewSwitcher) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.menuOpenFrame)).getChildAt(1)).getChildAt(0);
	}

	/** The grid's cells, page by page. */
	private List<View> cells() {
		List<View> out = new ArrayList<View>();
		for (int p = 0; p < switcher().getChildCount(); p++) {
			for (int i = 0; i < 9; i++) {
				// Cell i sits in row i / 3, column i % 3, so cell 4 is row 1, column 1.
				out.add(((ViewGroup) ((ViewGroup) switcher().getChildAt(p)).getChildAt(i / 3)).getChildAt(i % 3));
			}
		}
		return out;
	}

	private String names() {
		// Before the open frame has its grid child this returns empty, so awaitGrid keeps polling.
		if (((ViewGroup) main.findViewById(R.id.menuOpenFrame)).getChildCount() < 2) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (View cell : cells()) {
			// A cell without a MenuItem tag is an empty slot and adds only the comma.
			out.append(cell.getTag() == null ? "" : ((MenuItem) cell.getTag()).getName()).append(',');
		}
		return out.toString();
	}

	private ImageView button(String name) {
		for (View cell : cells()) {
			if (cell.getTag() != null && name.equals(((MenuItem) cell.getTag()).getName())) {
				return (ImageView) cell;
			}
		}
		// Null when no cell carries that name, so a caller's cast or method call fails.
		return null;
	}

	private UiCalculations calculations() {
		return RoboGuice.getInjector(main).getInstance(UiCalculations.class);
	}

	private MainMenuCalculations menuSizes() {
		// The menu's sizes are the calculation stored under the menu frame's id.
		return (MainMenuCalculations) calculations().getCalculation(R.id.menuFrame);
	}

	private static int[] sizes(MainMenuCalculations m) {
		int[] out = new int[10];
		for (int i = 0; i < 10; i++) {
			out[i] = m.get(i);
		}
		return out;
	}
}
