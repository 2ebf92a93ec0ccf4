/*
 * Tests the episode player against AudioUiController and AudioServiceController. It covers a
 * pre-roll before the episode, pause, resume and stop, per-episode positions, player views
 * inflated into the launcher, seeking and hold-to-rewind or forward, buffering updates, an episode
 * played over the radio, and the timer thread ending on close. view() attaches each inflated
 * player to the content frame so tap() finds it shown. hold() presses a button until the shown
 * time changes once.
 */
package com.mirabex.tunekast3.audio;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirabex.tunekast3.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EpisodeTest extends AudioBase {
	/**
	 * Episodes last 600000 ms and the pre-roll 2000 ms.
	 */
	static final String E1 = A + "ep1.mp3", E2 = A + "ep2.mp3", PRE = A + "pre.mp3";

	@Before
	public void episodes() {
		media(E1, 600000);
		media(E2, 600000);
		media(PRE, 2000);
	}

	/** An episode player inflated into the launcher's content frame. */
	ViewGroup view() {
		ViewGroup frame = main.findViewById(R.id.content_frame);
		ViewGroup v = (ViewGroup) LayoutInflater.from(main).inflate(R.layout.episode_player, frame, false);
		frame.addView(v);
		return v;
	}

	static int vis(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	static String time(View v) {
		return ((TextView) v.findViewById(R.id.episode_start_time_textview)).getText().toString();
	}

	/** Holds a button until one tick of the counting timer, then lets go; the time shown at the tick. */
	static String hold(View v, int id) {
		String before = time(v);
		v.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Stops at the first change of the shown time, or after 100 rounds if it never changes.
		for (int i = 0; i < 100 && time(v).equals(before); i++) {
			settle(20);
			advance(10);
		}
		String shown = time(v);
		v.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		advance(40);
		return shown;
	}

	@Test
	public void prerollThenEpisodeWithTrackControls() {
		ViewGroup v = view();
		ui.addEpisodePlayerView(v, "e1", E1, PRE, false);
		tap(v.findViewById(R.id.episode_button_frame_layout));
		// The pre-roll plays first with the prerollRequest value 4; the time is hidden and the
		// seek bar disabled until it ends.
		assertEquals(PRE, ui.getCurrentServiceUrl());
		assertEquals(4, asc.getEpisodeInfo().getPrerollRequest());
		assertEquals(INVISIBLE, vis(v, R.id.episode_start_time_textview));
		assertFalse(v.findViewById(R.id.episode_seekbar).isEnabled());
		// 2100 ms is past the 2000 ms pre-roll, so the episode starts and prerollRequest becomes
		// 5.
		advance(2100);
		assertEquals("BufferingEpisode PlayEpisode StoppedEpisode StoppedEpisode BufferingEpisode", acts());
		assertEquals(E1, ui.getCurrentServiceUrl());
		assertEquals(5, asc.getEpisodeInfo().getPrerollRequest());
		assertEquals(VISIBLE, vis(v, R.id.episode_start_time_textview));
		assertTrue(v.findViewById(R.id.episode_seekbar).isEnabled());
		assertEquals(0, asc.getEpisodePosition());
		advance(10100);
		ui.onPauseEpisode();
		ui.onPlayEpisode("e1", E1, PRE);
		advance(2140);
		assertEquals(E1, ui.getCurrentServiceUrl());
		// After a pause at about 10 s and a replay with the same pre-roll, the episode resumes
		// near 10000 ms.
		assertEquals(10000, asc.getEpisodePosition(), 100);
	}

	@Test
	public void pauseResumeStopAndPositions() throws InterruptedException {
		ui.onPlayEpisode("e1", E1, null);
		advance(10100);
		ui.onPauseEpisode();
		advance(40);
		// A paused episode gives raw state 3.
		assertEquals(3, ui.getRawAudioServiceState());
		ui.onPlayEpisode();
		advance(40);
		assertTrue(asc.isEpisodePlaying());
		ui.stopEpisode();
		advance(40);
		assertEquals("BufferingEpisode PlayEpisode PauseEpisode ResumeEpisode StoppedEpisode", acts());
		assertTrue(ui.isEpisodeStoppedy() && ui.isRadioStopped());
		// Stopping clears the episode URL, yet replaying e1 resumes at its stored 10000 ms.
		assertEquals("", asc.getMediaServiceFacade().getEpisodeAudioUrl());
		ui.onPlayEpisode("e1", E1, null);
		assertEquals(10000, asc.getEpisodePosition());
		advance(5100);
		ui.onPlayEpisode("e2", E2, null);
		advance(140);
		ui.onPlayEpisode("e1", E1, null);
		// Switching to e2 and back keeps e1's position: 10000 plus 5000 ms more is about 15000.
		assertEquals(15000, asc.getEpisodePosition(), 100);
		advance(140);
		closeLauncher();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The progress timer's thread must end within 500 ms of closing the launcher.
			if (t.getName().equals("UpdateProgressUpdateTimer")) {
				t.join(500);
				assertFalse(t.isAlive());
			}
		}
	}

	@Test
	public void playerViewsForCurrentAndOtherEpisodes() {
		ui.onPlayEpisode("e1", E1, null);
		advance(5100);
		ViewGroup cur = view(), other = view();
		ui.addEpisodePlayerView(cur, "e1", E1, null, false);
		assertEquals(VISIBLE, vis(cur, R.id.episode_pause_image_view));
		SeekBar bar = cur.findViewById(R.id.episode_seekbar);
		// The view for the playing episode takes its duration as the bar's maximum and its
		// position as progress, while a view for another episode has maximum 0.
		assertEquals(600000, bar.getMax());
		assertEquals(5000, bar.getProgress(), 100);
		ui.addEpisodePlayerView(other, "e2", E2, null, false);
		assertEquals(0, ((SeekBar) other.findViewById(R.id.episode_seekbar)).getMax());
		assertEquals(VISIBLE, vis(other, R.id.episode_start_time_textview_background));
		tap(other.findViewById(R.id.episode_button_frame_layout));
		assertEquals(VISIBLE, vis(other, R.id.episode_loading_image_view));
		assertEquals(E2, ui.getCurrentServiceUrl());
	}

	@Test
	public void seekAndHoldRewindForward() {
		ViewGroup v = view();
		ui.addEpisodePlayerView(v, "e1", E1, null, false);
		tap(v.findViewById(R.id.episode_button_frame_layout));
		advance(100);
		SeekBar bar = v.findViewById(R.id.episode_seekbar);
		bar.setProgress(120000);
		// 120000 ms shows as 2:00; the seek happens only when tracking stops.
		assertEquals("2:00", time(v));
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		advance(40);
		assertEquals(120000, asc.getEpisodePosition(), 500);
		// Holding forward adds 30 s (2:30, 150000 ms), and holding rewind takes it back to 2:00.
		assertEquals("2:30", hold(v, R.id.episode_forward_button));
		assertEquals(150000, asc.getEpisodePosition(), 500);
		assertEquals("2:00", hold(v, R.id.episode_rewind_button));
		assertEquals(120000, asc.getEpisodePosition(), 500);
		percent(50);
		// 50 percent buffered sets the secondary progress to half the maximum, 300000.
		assertEquals(bar.getMax() / 2, bar.getSecondaryProgress());
		ui.onPauseEpisode();
		advance(40);
		// While paused, moving the bar to 0 leaves the position at 120000.
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		advance(40);
		assertEquals(120000, asc.getEpisodePosition(), 500);
	}

	@Test
	public void songInfoSampleOverTheRadioWhichComesBack() {
		toStream();
		// An episode with a null id pauses the radio and marks the stream as interrupted; stopping
		// the episode restarts the radio from the news.
		ui.onPlayEpisode(null, E2, null);
		advance(140);
		assertEquals("PauseRadio BufferingEpisode PlayEpisode", acts());
		assertTrue(asc.isStreamInterrupt());
		ui.stopEpisode();
		advance(40);
		assertEquals(NEWS, ui.getCurrentServiceUrl());
		assertTrue(asc.isRadioPlaying());
	}

	@Test
	public void episodeFilterBranches() {
		// With the pre-roll failing, the episode starts at once and prerollRequest is already 5.
		ShadowMediaPlayer.addException(DataSource.toDataSource(PRE), new IOException());
		ui.onPlayEpisode("e1", E1, PRE);
		assertEquals(E1, ui.getCurrentServiceUrl());
		assertEquals(5, asc.getEpisodeInfo().getPrerollRequest());
		advance(10100);
		focusLoss();
		ui.onPlayEpisode();
		assertEquals(10000, asc.getEpisodePosition());
		advance(140);
		acts();
		percent(30);
		// Buffering percents are broadcast while the episode plays, but nothing is sent after a
		// pause.
		assertEquals("BufferingEpisodePercent", acts());
		ui.onPauseEpisode();
		advance(40);
		acts();
		percent(40);
		assertEquals("", acts());
		asc.changeEpisodeUrl("e2", E2, null);
		ui.stopEpisode();
		advance(40);
		assertEquals("", asc.getMediaServiceFacade().getEpisodeAudioUrl());
	}
}
