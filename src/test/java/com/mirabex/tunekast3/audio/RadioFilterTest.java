/*
 * Checks how the radio ends once it reaches the stream: the stream completing stops the radio
 * without marking it interrupted. A stream source that fails on the next start gives StreamError
 * and a pause after the ad has played.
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
import static org.robolectric.Shadows.shadowOf;

/** RadioFilter (context 0): the stream's end and its error before it played (user stop and interruption: RadioPlayerTest). */
public class RadioFilterTest extends AudioBase {

	@Test
	public void streamEndsOrFailsBeforePlaying() {
		toStream();
		shadowOf(last()).invokeCompletionListener();
		advance(40);
		assertEquals("PauseRadio", acts());
		assertTrue(ui.isRadioStopped());
		assertFalse(asc.isStreamInterrupt());
		ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException());
		tap(R.id.pause_image_button);
		advance(3100);
		assertEquals("BufferingRadio PlayRadio BufferingRadio StreamError PauseRadio", acts());
		assertTrue(ui.isRadioStopped());
	}
}
