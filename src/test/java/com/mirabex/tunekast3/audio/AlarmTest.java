/*
 * Tests the alarm player: a tune is prepared from a file or from assets, played once or looped,
 * changed in volume, stopped and shut down. The test also covers how
 * MediaServiceAlarmIntroFilter.onStopNative handles different first arguments. prepare() counts
 * ready callbacks and returns the newest MediaPlayer, which AudioBase records as each one is
 * created.
 */
package com.mirabex.tunekast3.audio;

import android.media.MediaPlayer;

import com.mirabex.tunekast3.broadcastfilters.MediaServiceAlarmIntroFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AudioBase {
	static final String FILE = "/sdcard/Alarms/tune.mp3";
	/**
	 * Counts calls of the ready callback passed to prepareAlarm.
	 */
	int ready;

	MediaPlayer prepare(String tune, boolean fromAssets) {
		ui.prepareAlarm(tune, fromAssets, () -> ready++);
		advance(140);
		return last();
	}

	@Test
	public void alarmFromFileAndAssetsOnceLoopVolumeStopShutdown() {
		media(FILE, 1000);
		MediaPlayer file = prepare(FILE, false);
		assertEquals(1, ready);
		ui.playAlarmOnce();
		assertTrue(file.isPlaying());
		// Asset file descriptors are mapped to the source name registered next, so the asset tune
		// resolves to fake media.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset:alarm");
		media("asset:alarm", 1000);
		MediaPlayer tune = prepare("alarm.wav", true);
		// Preparing a second tune ends the first tune's player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(file).getState());
		assertEquals(2, ready);
		ui.setAlarmVolume(0.5f);
		ui.playAlarmOnce();
		assertEquals(0.5f, shadowOf(tune).getLeftVolume(), 0);
		// 1100 ms is past the 1000 ms tune, so a single play has finished, while the loop is still
		// playing after 2500 ms.
		advance(1100);
		assertFalse(tune.isPlaying());
		ui.playAlarmLoop();
		advance(2500);
		assertTrue(tune.isPlaying());
		ui.setAlarmVolume(0.2f);
		assertEquals(0.2f, shadowOf(tune).getLeftVolume(), 0);
		ui.stopPlayAlarm();
		advance(40);
		assertFalse(tune.isPlaying());
		// Stopping rewinds the tune to position 0.
		assertEquals(0, tune.getCurrentPosition());
		ui.shutdownAlarm();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tune).getState());
	}

	@Test
	public void alarmIntroStopContexts() {
		media(FILE, 1000);
		MediaPlayer tune = prepare(FILE, false);
		MediaServiceAlarmIntroFilter intro = new MediaServiceAlarmIntroFilter(asc);
		// Argument 0 returns true and 2 returns false; after 2 the alarm is silent and the radio
		// is stopped.
		assertTrue(intro.onStopNative(0, 0));
		assertFalse(intro.onStopNative(2, 0));
		advance(40);
		assertFalse(tune.isPlaying());
		assertTrue(ui.isRadioStopped());
		// Argument 3 starts the tune looping, and argument 1 after a stop restarts the radio from
		// the news.
		assertTrue(intro.onStopNative(3, 0));
		assertTrue(tune.isPlaying() && tune.isLooping());
		ui.stopPlayAlarm();
		assertTrue(intro.onStopNative(1, 0));
		advance(40);
		assertEquals(NEWS, ui.getCurrentServiceUrl());
		assertTrue(asc.isRadioPlaying());
	}
}
