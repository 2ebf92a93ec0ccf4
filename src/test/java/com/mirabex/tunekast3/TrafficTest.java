/*
 * Robolectric tests drive the traffic screen, opened from the launcher menu, and check that it
 * loads the road list, plays one road or all roads in the user's order, reorders rows in edit
 * mode, and hands audio back to the radio. Setup registers fake audio for five roads and stores a
 * saved order before any test opens the screen. open() waits until the list has rows and keeps the
 * activity in t. rows() and saved() turn the list and the stored order into short strings. until()
 * moves the clock frame by frame while HTTP answers arrive, and the injected
 * AudioServiceController c shows what actually plays.
 */
package com.mirabex.tunekast3;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.TrafficActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import roboguice.RoboGuice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 800dp screen height lets the list lay out every road row at once, which rows() needs because
 * a ListView's children are only its laid-out rows.
 */
@Config(qualifiers = "h800dp")
public class TrafficTest extends AppTestBase {

	/**
	 * ROWS is the rows() string when nothing plays: each road followed by > because its play
	 * button shows.
	 */
	private static final String A = "http://127.0.0.1:8765/audio/", ROWS = "US-101> I-10> I-5> I-405> SR-60>";
	private MainActivity main;
	private TrafficActivity t;
	private AudioServiceController c;
	private StorageDAO dao;

	@Before
	public void up() {
		// Each road gets traffic_<id>.mp3 lasting 1000 ms, so advance(1200) in the tests lets
		// exactly one road end.
		for (String r : "i5 i10 i405 us101 sr60".split(" ")) {
			media(A + "traffic_" + r + ".mp3", 1000);
		}
		media(A + "news.mp3", 300);
		media(A + "ad.mp3", 300);
		// The stream's length is far beyond any test's clock, so it never ends on its own.
		media(A + "stream.mp3", 9999999);
		main = launch();
		// the radio player's endless animations would otherwise run the looper clock away
		ShadowChoreographer.setPaused(true);
		c = RoboGuice.getInjector(main).getInstance(AudioServiceController.class);
		dao = RoboGuice.getInjector(main).getInstance(StorageDAO.class);
		// The saved order holds us101, an id the server list lacks, and i10; the screen shows
		// US-101 I-10 I-5 I-405 SR-60, so the unknown id is dropped and the unsaved roads follow.
		dao.backupDataToTemp("TrafficEditorData", new Gson().fromJson("{items:[{id:us101},{id:gone},{id:i10}]}", TrafficMaster.class));
	}

	@Test
	public void opensWithTheSavedOrderMerged() {
		open();
		assertEquals("Traffic", text(R.id.traffic_header_title_textview));
		assertEquals("Los Angeles", text(R.id.traffic_header_subtitle_textview));
		assertEquals(ROWS, rows());
		// Child 0 of the list is not a road row, so the first road is row(1).
		View row = row(1);
		assertEquals("[US-101 Hollywood Fwy, Heavy near the Cahuenga Pass]", texts(row).subList(1, 3).toString());
		assertEquals(R.drawable.traffic_dot_yellow, shadowOf(((ImageView) row.findViewById(R.id.traffic_image_condition)).getDrawable()).getCreatedFromResId());
		ImageView icon = (ImageView) row.findViewById(R.id.traffic_road_icon);
		// The road icon arrives after the row is drawn, so the test waits for it before asserting.
		until(() -> icon.getDrawable() != null);
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void playsOneRoadFromItsButtonOrRow() {
		open();
		// The play button of row 2 (I-10) plays only that road, and only that row switches to its
		// stop button (#).
		row(2).findViewById(R.id.traffic_player_play).performClick();
		assertTrue(c.isPlayTrafficWithId("i10"));
		assertEquals("US-101> I-10# I-5> I-405> SR-60>", rows());
		row(2).findViewById(R.id.traffic_player_pause).performClick();
		assertFalse(c.isPlayTraffic());
		assertEquals(ROWS, rows());
		// Tapping a row plays it, and tapping the same row again stops it.
		tapRow(3);
		assertEquals(A + "traffic_i5.mp3", c.getCurrentServiceUrl());
		assertEquals("US-101> I-10> I-5# I-405> SR-60>", rows());
		tapRow(3);
		assertFalse(c.isPlayTraffic());
	}

	@Test
	public void playsAllInTheUsersOrder() {
		open();
		View spinner = t.findViewById(R.id.traffic_play_all_progress);
		// The spinner shows while the play-all request is answered; once it hides, the first road
		// in the user's order (US-101) plays.
		playAll();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		until(() -> spinner.getVisibility() == View.GONE);
		assertEquals(A + "traffic_us101.mp3", c.getCurrentServiceUrl());
		assertEquals("Stop", text(R.id.traffic_play_all));
		assertEquals("US-101# I-10> I-5> I-405> SR-60>", rows());
		// 1200 ms is past the 1000 ms of US-101, so play all moves on to I-10.
		advance(1200);
		assertEquals(A + "traffic_i10.mp3", c.getCurrentServiceUrl());
		assertEquals("US-101> I-10# I-5> I-405> SR-60>", rows());
		// A second tap while play all runs stops traffic and restores the label.
		playAll();
		assertFalse(c.isPlayTraffic());
		assertEquals("Play all", text(R.id.traffic_play_all));
		String test = "http://audio.example/townhall/audio/mp3/7353d7de-a4b5-4cea-a944-650bcb7f7efa.mp3";
		media(test, 1000);
		// With the test_mode preference on, play all plays the URL registered just above instead
		// of the roads.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("test_mode", true).commit();
		playAll();
		until(() -> test.equals(c.getCurrentServiceUrl()));
		assertEquals(test, c.getCurrentServiceUrl());
	}

	@Test
	public void editReordersAndDoneSavesForTheReopenedScreen() {
		open();
		tap(R.id.header_button_edit);
		assertEquals("Done", text(R.id.header_button_edit));
		// Edit mode hides play buttons and shows the drag handle (=) in every row.
		assertEquals("US-101= I-10= I-5= I-405= SR-60=", rows());
		// Item indices skip the first child, so moving item 0 to 2 turns US-101 I-10 I-5 into I-10
		// I-5 US-101.
		list().moveItem(0, 2);
		tap(R.id.header_button_edit);
		// Done saves before the label returns to Edit, so the test waits for the label before
		// reading the stored order.
		until(() -> text(R.id.header_button_edit).equals("Edit"));
		assertEquals("I-10> I-5> US-101> I-405> SR-60>", rows());
		assertEquals("i10 i5 us101 i405 sr60", saved());
		main.onBackPressed();
		open();
		assertEquals("I-10> I-5> US-101> I-405> SR-60>", rows());
	}

	@Test
	public void leavingSavesStopsTrafficAndPlaysTheRadioAgain() {
		radio();
		open();
		// Starting a road pauses the radio that was playing.
		tapRow(1);
		assertFalse(c.isRadioPlaying());
		tap(R.id.header_button_edit);
		list().moveItem(0, 1);
		// Leaving the screen during edit mode still saves the moved order (us101 and i10 swapped),
		// stops traffic and starts the radio again.
		main.onBackPressed();
		assertFalse(c.isPlayTraffic());
		assertTrue(c.isRadioPlaying());
		until(() -> saved().startsWith("i10"));
		assertEquals("i10 us101 i5 i405 sr60", saved());
		c.pauseRadio();
		// The radio was paused before this visit and no traffic played, so leaving does not start
		// it.
		open();
		main.onBackPressed();
		assertFalse(c.isRadioPlaying());
	}

	@Test
	public void failedLoadShowsTheConnectionError() {
		// Nothing answers at this URL, so loading fails with the connection-error toast, and the
		// edit button then leaves the label at Edit.
		t = push(main, new Intent(main, TrafficActivity.class).putExtra("nxt_scrn_url", "http://127.0.0.1:8765/none"));
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
		tap(R.id.header_button_edit);
		assertEquals("Edit", text(R.id.header_button_edit));
	}

	@Test
	public void stalePlayAllAnswerStartsNothing() {
		open();
		playAll();
		// The user picks I-10 while the play-all request is still pending; when the answer arrives
		// it starts nothing and play all stays off.
		row(2).findViewById(R.id.traffic_player_play).performClick();
		until(() -> t.findViewById(R.id.traffic_play_all_progress).getVisibility() == View.GONE);
		assertTrue(c.isPlayTrafficWithId("i10"));
		assertFalse(c.getTrafficHelper().isPlayAll());
	}

	@Test
	public void endedTrafficAudioGoesOnOrStopsOrRestoresTheRadio() {
		radio();
		open();
		tapRow(1);
		// One road ending leaves both traffic and radio silent, even though the radio played
		// before.
		advance(1200);
		assertFalse(c.isPlayTraffic() || c.isRadioPlaying());
		assertEquals(ROWS, rows());
		playAll();
		until(() -> c.isPlayTraffic());
		// Five roads of 1000 ms each end within 5600 ms, after which play all is off and its label
		// is back.
		advance(5600);
		assertFalse(c.isPlayTraffic() || c.isRadioPlaying());
		assertEquals("Play all", text(R.id.traffic_play_all));
		radio();
		playAll();
		until(() -> c.isPlayTraffic());
		// Leaving through the menu while play all runs means the radio plays again once the
		// current road ends, and play all is dropped.
		menu("Car Mode");
		advance(1200);
		assertFalse(c.getTrafficHelper().isPlayAll() || c.isPlayTraffic());
		assertTrue(c.isRadioPlaying());
		main.onBackPressed();
		open();
		tapRow(1);
		menu("Car Mode");
		advance(1200);
		assertTrue(c.isRadioPlaying());
	}

	/** Waits for HTTP answers; the clock moves a frame a step so the screen's redraws let posts run. */
	private static void until(BooleanSupplier done) {
		// Gives up silently after 400 rounds, about 8 s of clock, so the caller's next assert is
		// what fails on a timeout.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			settle(20);
			advance(20);
		}
	}

	private void radio() {
		c.playRadio();
		advance(1000);
	}

	private void open() {
		main.findViewById(R.id.menu_traffic_view).performClick();
		// Assigns t inside the condition and needs more than one child, that is, at least one road
		// row next to child 0.
		until(() -> main.getLocalActivityManager().getCurrentActivity() instanceof TrafficActivity
				&& (t = (TrafficActivity) main.getLocalActivityManager().getCurrentActivity()) != null && list() != null && list().getChildCount() > 1);
		// Makes t report main as its parent, as it would when embedded by the launcher.
		shadowOf(t).setParent(main);
	}

	private void menu(String name) {
		// Sends the same broadcast a launcher menu item sends, then waits until another screen has
		// replaced t.
		main.sendBroadcast(new Intent("com.mirabex.WMMJFM.menuItemClicked").putExtra("com.mirabex.WMMJFM.menuItemExtras", name));
		until(() -> main.getLocalActivityManager().getCurrentActivity() != t);
	}

	private void tap(int id) {
		t.findViewById(id).performClick();
	}

	private void tapRow(int i) {
		// Passing i as the position matches child i only while the list is scrolled to the top.
		list().performItemClick(row(i), i, 0);
	}

	private void playAll() {
		tap(R.id.traffic_play_all);
	}

	private DragSortListView list() {
		return (DragSortListView) ((ViewGroup) t.findViewById(R.id.traffic_list_layout)).getChildAt(0);
	}

	private View row(int i) {
		return list().getChildAt(i);
	}

	private String text(int id) {
		return ((TextView) t.findViewById(id)).getText().toString();
	}

	private String saved() {
		StringBuilder s = new StringBuilder();
		// Joins the stored ids with spaces; substring(1) drops the leading space, so at least one
		// stored item is assumed.
		for (TrafficItem i : ((TrafficMaster) dao.restoreDataFromTemp(TrafficMaster.class, "TrafficEditorData")).getItems()) {
			s.append(' ').append(i.getId());
		}
		return s.substring(1);
	}

	/** Each row's road, then > play, # stop or = drag handle shown. */
	private String rows() {
		// 17 ms is about one frame, letting pending list updates draw before the rows are read.
		advance(17);
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < list().getChildCount(); i++) {
			// The road is the first word of the row's second text, so "US-101 Hollywood Fwy" gives
			// US-101; the mark is > if play shows, # if stop shows, otherwise = for the drag
			// handle.
			s.append(' ').append(texts(row(i)).get(1).split(" ")[0]).append(row(i).findViewById(R.id.traffic_player_play).isShown() ? ">"
					: row(i).findViewById(R.id.traffic_player_pause).isShown() ? "#" : "=");
		}
		return s.substring(1);
	}
}
