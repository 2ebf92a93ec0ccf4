/*
 * Checks how the radio's news opening ends and what follows: the connect button during the news,
 * focus loss and resume, a user stop, and a failing news source. Afterward the sequence carries on
 * with the ad or the stream instead of replaying the news.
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

/** BreakingNewsFilter (context 4): user stop, interrupted, pause and resume, error; each goes on with the sequence. */
public class BreakingNewsFilterTest extends AudioBase {

	@Test
	public void newsStopContexts() {
		tap(R.id.pause_image_button);
		// Stopping during the news clears the breaking-news flag, and the next start goes on with
		// the ad.
		tap(R.id.connect_image_button);
		assertEquals("BufferingRadio PauseRadio", acts());
		assertFalse(asc.getStateController().isProcessingBreakingNews());
		tap(R.id.pause_image_button);
		assertEquals(AD, ui.getCurrentServiceUrl());
		// 2200 ms is past the 2000 ms ad, so the stream is on.
		advance(2200);
		tap(R.id.play_image_button);
		tap(R.id.pause_image_button);
		advance(100);
		focusLoss();
		assertTrue(asc.isRadioInterrupted());
		ui.playInterruptedRadio();
		advance(140);
		assertEquals(STREAM, ui.getCurrentServiceUrl());
		tap(R.id.play_image_button);
		tap(R.id.pause_image_button);
		advance(100);
		acts();
		tap(R.id.play_image_button);
		assertEquals("PauseRadio", acts());
		// A stop during the news leaves raw state 3, and the next start goes straight to the
		// stream.
		assertEquals(3, ui.getRawAudioServiceState());
		assertFalse(asc.getStateController().isProcessingBreakingNews());
		tap(R.id.pause_image_button);
		assertEquals(STREAM, ui.getCurrentServiceUrl());
		tap(R.id.connect_image_button);
		// Even with the news source failing, a start plays the stream.
		ShadowMediaPlayer.addException(DataSource.toDataSource(NEWS), new IOException());
		tap(R.id.pause_image_button);
		assertEquals(STREAM, ui.getCurrentServiceUrl());
	}
}
