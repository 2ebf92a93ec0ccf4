/*
 * Tests the song info screen, opened as a child of the launcher with a song URL on a local
 * address. It checks the texts, the cover size and which buttons are enabled, and the audio sample
 * label as the player changes. It also covers the video and buy actions, leaving the screen, load
 * failures, state restore and the ad banner. open() waits 1.5 s for the load and child() does not,
 * so tests that watch the loading state use child().
 */
package com.mirabex.tunekast3;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.SongInfoActivity;
import com.mirabex.tunekast3.activities.VideoActivity;
import com.mirabex.tunekast3.controllers.AudioUiController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.net.ServerSocket;

import roboguice.RoboGuice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SongInfoTest extends AppTestBase {

	private static final String SONG = "http://127.0.0.1:8765/song/";
	private MainActivity main;

	@Before
	public void start() {
		main = launch();
	}

	private SongInfoActivity child(String url) {
		return push(main, new Intent(main, SongInfoActivity.class).putExtra("nxt_scrn_url", url));
	}

	private SongInfoActivity open(String url) {
		SongInfoActivity s = child(url);
		settle(1500);
		return s;
	}

	/**
	 * The order is video sample, audio sample, buy, which is the order of the asserted arrays.
	 */
	private static boolean[] buttons(SongInfoActivity s) {
		return new boolean[] { s.findViewById(R.id.videosample_button).isEnabled(),
				s.findViewById(R.id.audiosample_button).isEnabled(), s.findViewById(R.id.buy_button).isEnabled() };
	}

	private static String label(SongInfoActivity s) {
		return ((TextView) s.findViewById(R.id.audiosample_button)).getText().toString();
	}

	/**
	 * Takes the next started activity intent off the application shadow's queue, so each call
	 * returns a different one.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void showsTheSongAndEnablesOnlyButtonsWithUrls() {
		SongInfoActivity s = open(SONG + "song1");
		assertEquals("[Back, Night Drive, Song, Night Drive, Artist, The Freeway Lights, Album, Coastal Hours, "
				+ "Video sample, Audio sample, Buy, Songs on the album, 1. Night Drive, 2. Sunset Exit, "
				+ "3. Marine Layer, 4. Last Off-Ramp]", texts(s.findViewById(R.id.songinfo_main_layout)).toString());
		ImageView cover = s.findViewById(R.id.song_info_imageview);
		int width = s.getResources().getDisplayMetrics().widthPixels;
		assertNotNull(cover.getDrawable());
		// The cover is a square as wide as the screen.
		assertEquals(width, cover.getLayoutParams().width);
		assertEquals(width, cover.getLayoutParams().height);
		assertArrayEquals(new boolean[] { true, true, true }, buttons(s));
		assertEquals(View.GONE, s.findViewById(R.id.indicator_image_view).getVisibility());
		// song2 enables only the last of the three buttons.
		assertArrayEquals(new boolean[] { false, false, true }, buttons(open(SONG + "song2")));
	}

	@Test
	public void audioSampleLabelFollowsPlayerAndStops() {
		media("http://127.0.0.1:8765/audio/song1_sample.mp3", 5000);
		SongInfoActivity s = open(SONG + "song1");
		AudioUiController audio = RoboGuice.getInjector(s).getInstance(AudioUiController.class);
		View button = s.findViewById(R.id.audiosample_button);
		button.performClick();
		advance(10);
		// Just after the click the label shows buffering; by 500 ms playback has started and the
		// button offers Stop.
		assertEquals("Buffering…", label(s));
		advance(500);
		assertEquals("Stop sample", label(s));
		// Pausing or playing through the controller changes the label too, not only a click on the
		// button.
		audio.onPauseEpisode();
		advance(10);
		assertEquals("Audio sample", label(s));
		audio.onPlayEpisode();
		advance(10);
		assertEquals("Stop sample", label(s));
		// A click while playing stops the sample, and a click while stopped starts it again.
		button.performClick();
		advance(10);
		assertEquals("Audio sample", label(s));
		assertTrue(audio.isEpisodeStoppedy());
		button.performClick();
		advance(500);
		assertFalse(audio.isEpisodeStoppedy());
		// Leaving the screen while a sample plays must stop it.
		s.findViewById(R.id.header_back_button).performClick();
		main.finishFromChild(s); // as a child's finish() does; Robolectric's finish() skips the parent
		advance(10);
		assertTrue(audio.isEpisodeStoppedy());
	}

	@Test
	public void videoSampleOpensVideoThatFinishesOnCompletion() {
		open(SONG + "song1").findViewById(R.id.videosample_button).performClick();
		Intent intent = started();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		VideoView view = video.findViewById(R.id.video_view);
		ShadowVideoView shadow = shadowOf(view);
		assertEquals("http://127.0.0.1:8765/video/song1_clip.mp4", shadow.getVideoURIString());
		assertTrue(view.isPlaying());
		// Completion finishes the activity when the intent carries finish_on_completion; without
		// that extra no completion listener is set at all.
		shadow.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
		intent.removeExtra("finish_on_completion");
		view = Robolectric.buildActivity(VideoActivity.class, intent).setup().get().findViewById(R.id.video_view);
		assertNull(shadowOf(view).getOnCompletionListener());
	}

	@Test
	public void buyOpensTheBrowser() {
		open(SONG + "song1").findViewById(R.id.buy_button).performClick();
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://shop.example.com/song1", intent.getDataString());
	}

	@Test
	public void backAndHeaderBackLeave() {
		SongInfoActivity s = open(SONG + "song1");
		s.findViewById(R.id.header_back_button_area).performClick();
		assertTrue(s.isFinishing());
		s = open(SONG + "song2");
		// A back key press and release finishes the screen, as the click on the header's back area
		// did.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
	}

	@Test
	public void failedLoadsLeaveButtonsOffAndToast() throws Exception {
		// An unknown song path gives the connection error toast and leaves all three buttons off.
		SongInfoActivity s = open(SONG + "nosuch");
		assertEquals(s.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new boolean[3], buttons(s));
		ShadowToast.reset();
		// The bound socket never answers, so the load is polled for up to 15 s until it gives up.
		// The same toast then appears, and the loading indicator stays visible.
		try (ServerSocket silent = new ServerSocket(0)) {
			s = child("http://127.0.0.1:" + silent.getLocalPort() + "/song/song1");
			for (int i = 0; i < 75 && ShadowToast.getLatestToast() == null; i++) {
				settle(200);
			}
		}
		assertEquals(s.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new boolean[3], buttons(s));
		assertEquals(View.VISIBLE, s.findViewById(R.id.indicator_image_view).getVisibility());
	}

	@Test
	public void restoresTheSavedSongOrClosesWithNothingSaved() {
		// An empty saved bundle holds no song to restore, so the activity finishes at once.
		assertTrue(Robolectric.buildActivity(SongInfoActivity.class).setup(new Bundle()).get().isFinishing());
		open(SONG + "song1");
		// Takes the first child state saved by the launcher's local activity manager and rebuilds
		// a standalone screen from it; that screen must load the artist again.
		Bundle states = main.getLocalActivityManager().saveInstanceState();
		Bundle state = states.getBundle(states.keySet().iterator().next());
		SongInfoActivity s = Robolectric.buildActivity(SongInfoActivity.class).setup(state).get();
		settle(1500);
		assertFalse(s.isFinishing());
		assertTrue(texts(s.getWindow().getDecorView()).contains("The Freeway Lights"));
	}

	@Test
	public void adBannerReadsSharedPropertiesAndHidesWithNoAd() {
		SongInfoActivity s = child(SONG + "song1");
		View banner = s.findViewById(R.id.admarvel_container);
		// The banner shows while loading and is gone within 500 ms when no ad comes.
		assertEquals(View.VISIBLE, banner.getVisibility());
		settle(500);
		assertEquals(View.GONE, banner.getVisibility());
		// With shared preferences cleared, a new screen hides the banner from the start.
		android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().clear().commit();
		s = child(SONG + "song1");
		assertEquals(View.GONE, s.findViewById(R.id.admarvel_container).getVisibility());
	}
}
