/*
 * Tests the radio player screen and volume controls through the launcher. It covers the buffering
 * view and percent, the news, ad and stream sequence, resuming after focus loss, stream errors
 * with reconnect or final failure, the volume bar with mute, outside volume changes, and the click
 * sound. Each test starts from the paused player that AudioBase sets up, and acts() shows which
 * player broadcasts were sent.
 */
package com.mirabex.tunekast3.audio;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RadioPlayerTest extends AudioBase {

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void playShowsBufferingThenPlayingAndPauseStops() {
		tap(R.id.pause_image_button);
		assertEquals(VISIBLE, vis(R.id.loading_view_layout));
		assertEquals(GONE, vis(R.id.buffering_text_view));
		assertTrue(asc.isRadioPlaying() && asc.isBuffering());
		// 5200 ms covers the 3000 ms news and 2000 ms ad, so the buffering percent now belongs to
		// the stream.
		advance(5200);
		percent(40);
		assertEquals("40", text(R.id.buffering_text_view));
		assertEquals(VISIBLE, vis(R.id.buffering_percent_text_view));
		advance(100);
		assertEquals(VISIBLE, vis(R.id.play_view_layout));
		assertEquals(GONE, vis(R.id.loading_view_layout));
		assertEquals(STREAM, ui.getCurrentServiceUrl());
		assertFalse(asc.isBuffering() || ui.isRadioStopped());
		ui.displayRadioWaiting();
		// After displayRadioWaiting, updateViewAfterRecume brings back the playing layout.
		ui.updateViewAfterRecume();
		assertEquals(VISIBLE, vis(R.id.play_view_layout));
		acts();
		tap(R.id.play_image_button);
		assertEquals("PauseRadio", acts());
		assertEquals(VISIBLE, vis(R.id.pause_view_layout));
		assertTrue(ui.isRadioStopped());
	}

	@Test
	public void startSequencePlaysNewsThenAdThenStream() {
		tap(R.id.pause_image_button);
		assertEquals(NEWS, ui.getCurrentServiceUrl());
		assertTrue(asc.getStateController().isProcessingBreakingNews() && asc.isPlayingNotRadio());
		advance(3100);
		assertEquals("BufferingRadio PlayRadio BufferingRadio", acts());
		assertEquals(AD, ui.getCurrentServiceUrl());
		assertTrue(asc.getStateController().isProcessingPreRollAudio());
		assertFalse(asc.getStateController().isProcessingBreakingNews());
		advance(2100);
		assertEquals("PlayRadio BufferingRadio", acts());
		assertEquals(STREAM, ui.getCurrentServiceUrl());
		assertFalse(asc.isPlayingNotRadio());
		advance(100);
		tap(R.id.play_image_button);
		// A second start begins with the news again, but after 3100 ms it is already on the stream
		// rather than the ad.
		tap(R.id.pause_image_button);
		assertEquals(NEWS, ui.getCurrentServiceUrl());
		advance(3100);
		assertEquals(STREAM, ui.getCurrentServiceUrl());
	}

	@Test
	public void interruptedRadioPlaysAgain() {
		toStream();
		focusLoss();
		assertEquals("PauseRadio", acts());
		assertTrue(asc.isRadioInterrupted());
		assertEquals(VISIBLE, vis(R.id.pause_view_layout));
		// Focus loss pauses with the interrupted flag set, and playInterruptedRadio restarts from
		// the news.
		ui.playInterruptedRadio();
		advance(100);
		assertEquals(NEWS, ui.getCurrentServiceUrl());
		assertTrue(asc.isRadioPlaying() && !asc.isStreamInterrupt());
		tap(R.id.play_image_button);
		// After a user stop, playInterruptedRadio does nothing and raw state 3 stays.
		ui.playInterruptedRadio();
		advance(40);
		assertEquals(3, ui.getRawAudioServiceState());
	}

	@Test
	public void failedStreamReconnectsOrReportsError() {
		toStream();
		// One error reconnects within 100 ms, broadcasts ReconnectedStream and shows the
		// stream_reconnected dialog.
		shadowOf(last()).invokeErrorListener(1, 0);
		advance(40);
		assertEquals("BufferingRadio", acts());
		advance(100);
		assertEquals("ReconnectedStream PlayRadio", acts());
		assertEquals(main.getString(R.string.stream_reconnected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException());
		shadowOf(last()).invokeErrorListener(1, 0);
		advance(40);
		// With the source now failing, the retries end in StreamError and a pause.
		assertEquals("BufferingRadio BufferingRadio BufferingRadio StreamError PauseRadio", acts());
		assertEquals(VISIBLE, vis(R.id.pause_view_layout));
	}

	@Test
	public void volumeMenuMuteAndOutsideChange() throws Exception {
		AudioManager am = (AudioManager) main.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int max = asc.getMaxVolume();
		tap(R.id.bottom_volume_menu_image_view);
		assertEquals(VISIBLE, vis(R.id.volume_bar_layout));
		advance(1000);
		SeekBar bar = main.findViewById(R.id.volume_bar_player_seekbar);
		// A touch at the bar's right edge sets the maximum volume, shown as 100%.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("100%", text(R.id.bottom_volume_menu_text_view));
		// The bar is still visible 3.5 s after the touch but hidden by 6 s.
		settle(3500);
		advance(20);
		assertEquals(VISIBLE, vis(R.id.volume_bar_layout));
		settle(2500);
		advance(20);
		assertEquals(GONE, vis(R.id.volume_bar_layout));
		tap(R.id.bottom_mute_image_view);
		assertEquals(0, asc.getVolume());
		assertEquals(R.drawable.speaker_mute, shadowOf(((ImageView) main.findViewById(R.id.bottom_mute_image_view)).getDrawable()).getCreatedFromResId());
		// Unmuting restores the volume from before the mute (here the maximum).
		tap(R.id.bottom_mute_image_view);
		assertEquals(max, asc.getVolume());
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		settle(700);
		advance(20);
		assertEquals(3, bar.getProgress());
		// Integer percent: with a maximum of 15, volume 3 shows 3*100/15 = 20%.
		assertEquals(3 * 100 / max + "%", text(R.id.bottom_volume_menu_text_view));
		List<Object> effects = new ArrayList<Object>();
		Object service = ReflectionHelpers.callStaticMethod(AudioManager.class, "getService");
		Class<?> type = Class.forName("android.media.IAudioService");
		// A proxy for AudioManager's static service records playSoundEffect arguments and passes
		// every other call to the real service.
		ReflectionHelpers.setStaticField(AudioManager.class, "sService", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals("playSoundEffect") ? effects.add(a[0]) : m.invoke(service, a)));
		AudioServiceController.playClickSound();
		// The real service is restored before asserting, so a failing assert cannot leave the
		// proxy in place.
		ReflectionHelpers.setStaticField(AudioManager.class, "sService", service);
		assertEquals(AudioManager.FX_KEY_CLICK, effects.get(0));
	}
}
