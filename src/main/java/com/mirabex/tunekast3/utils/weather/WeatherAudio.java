package com.mirabex.tunekast3.utils.weather;

import android.text.TextUtils;

/**
 * The weather service's answer (parsed with Gson): the lead, forecast and optional pre-roll audio, or
 * an error. It also keeps which parts have started playing and which failed.
 */
public class WeatherAudio {

	private String leadAudioUrl;
	private String forecastAudioUrl;
	private String preRollAudioUrl;
	private String error;

	private transient boolean leadAudioStarted;
	private transient boolean forecastAudioStarted;
	private transient boolean preRollAudioStarted;
	private transient boolean leadAudioPlayError;
	private transient boolean forecastAudioPlayError;

	public String getError() {
		return error;
	}

	/**
	 * Marks the next part as started and gives its URL: the lead, the forecast, then the pre-roll when
	 * there is one; null when all have started.
	 */
	public String startNextAudio() {
		if (!leadAudioStarted) {
			leadAudioStarted = true;
			return leadAudioUrl;
		}
		if (!forecastAudioStarted) {
			forecastAudioStarted = true;
			return forecastAudioUrl;
		}
		if (!preRollAudioStarted && !TextUtils.isEmpty(preRollAudioUrl)) {
			preRollAudioStarted = true;
			return preRollAudioUrl;
		}
		return null;
	}

	public boolean isLeadAudioStarted() {
		return leadAudioStarted;
	}

	public boolean isForecastAudioStarted() {
		return forecastAudioStarted;
	}

	public boolean isPreRollAudioStarted() {
		return preRollAudioStarted;
	}

	public void setLeadAudioPlayError(boolean leadAudioPlayError) {
		this.leadAudioPlayError = leadAudioPlayError;
	}

	public void setForecastAudioPlayError(boolean forecastAudioPlayError) {
		this.forecastAudioPlayError = forecastAudioPlayError;
	}
}
