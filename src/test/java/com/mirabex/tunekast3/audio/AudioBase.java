package com.mirabex.tunekast3.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.mirabex.tunekast3.AppTestBase;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.controllers.AudioUiController;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher with media registered for the settings' URLs, and the app's own audio controllers. */
public abstract class AudioBase extends AppTestBase {
	static final String A = "http://127.0.0.1:8765/audio/", NEWS = A + "news.mp3", AD = A + "ad.mp3", STREAM = A + "stream.mp3";
	MainActivity main;
	AudioUiController ui;
	AudioServiceController asc;
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void up() {
		media(NEWS, 3000);
		media(AD, 2000);
		media(STREAM, 3600000);
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		main = launch();
		ui = RoboGuice.getInjector(main).getInstance(AudioUiController.class);
		asc = ui.getController();
		advance(40);
		acts();
	}

	/** Short names of the player actions broadcast since the last call. */
	static String acts() {
		StringBuilder out = new StringBuilder();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (i.getAction() != null && i.getAction().startsWith("com.mirabex.WMMJFMAudioUiController.")) {
				out.append(out.length() > 0 ? " " : "").append(i.getAction().substring(36));
			}
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		return out.toString();
	}

	int vis(int id) {
		return main.findViewById(id).getVisibility();
	}

	/** Taps a view the user can see. */
	static void tap(View v) {
		assertTrue(v.isShown());
		v.performClick();
		advance(40);
	}

	void tap(int id) {
		tap(main.findViewById(id));
	}

	MediaPlayer last() {
		return players.get(players.size() - 1);
	}

	/** The network reports the buffered percent of what plays. */
	void percent(int p) {
		ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(last(), "mOnBufferingUpdateListener").onBufferingUpdate(last(), p);
		advance(40);
	}

	/** A call takes the audio focus. */
	static void focusLoss() {
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		advance(40);
	}

	/** Plays the radio from the paused player: news, ad, then the stream plays. */
	void toStream() {
		tap(com.mirabex.tunekast3.R.id.pause_image_button);
		advance(5300);
		acts();
	}
}
