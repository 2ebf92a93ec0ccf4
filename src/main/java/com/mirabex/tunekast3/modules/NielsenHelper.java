package com.mirabex.tunekast3.modules;

import com.axhive.logging.LogFactory;

/**
 * Keeps the stream's measured play state and logs each change. The audience measurement SDK that got
 * this state is a service that is not served, so nothing is sent.
 */
public class NielsenHelper {

	private boolean playing;

	public void play() {
		setPlaying(true);
	}

	public void stop() {
		setPlaying(false);
	}

	private void setPlaying(boolean playing) {
		if (this.playing != playing) {
			this.playing = playing;
			LogFactory.get().i(NielsenHelper.class, playing ? "Measured: playing" : "Measured: stopped");
		}
	}
}
