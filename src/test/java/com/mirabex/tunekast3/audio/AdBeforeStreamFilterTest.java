/*
 * Starts the radio and lets the news end so the ad plays, then checks each way the ad can stop: a
 * user stop, focus loss followed by a resume, the connect button, and a failing ad source. Tapping
 * pause_image_button starts the radio and tapping play_image_button stops it. acts() shows the
 * broadcasts sent since its last call.
 */
package com.mirabex.tunekast3.audio;

import com.mirabex.tunekast3.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AdBeforeStreamFilter (context 2): pause and resume, interrupted, user stop, error. */
public class AdBeforeStreamFilterTest extends AudioBase {

	@Test
	public void adStopContexts() {
		tap(R.id.pause_image_button);
		// 3200 ms is past the 3000 ms news, so the ad is playing.
		advance(3200);
		acts();
		tap(R.id.play_image_button);
		assertEquals("PauseRadio", acts());
		assertFalse(asc.getStateController().isProcessingPreRollAudio());
		tap(R.id.pause_image_button);
		assertEquals("BufferingRadio", acts());
		assertTrue(asc.getStateController().isProcessingPreRollAudio());
		advance(100);
		focusLoss();
		assertEquals("PlayRadio PauseRadio", acts());
		assertTrue(asc.isRadioInterrupted());
		ui.playInterruptedRadio();
		advance(40);
		assertEquals(AD, ui.getCurrentServiceUrl());
		tap(R.id.connect_image_button);
		assertEquals("BufferingRadio PauseRadio", acts());
		assertFalse(asc.isPlayingNotRadio());
		// With the ad source failing, the next start skips the ad and goes to the stream.
		ShadowMediaPlayer.addException(DataSource.toDataSource(AD), new IOException());
		tap(R.id.pause_image_button);
		assertEquals(STREAM, ui.getCurrentServiceUrl());
	}
}
