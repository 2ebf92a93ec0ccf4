package com.mirabex.tunekast3.utils.weather;

/**
 * Hears how a weather audio request ends. The state stored at its start is what played before, to be
 * restored once the weather audio has stopped.
 */
public interface WeatherAudioListener {
	void setStoredAudioServiceState(Object data);

	void onFailReceiveWeather();

	void onFailReceiveLocation();

	void onAudioStopped();

	void onErrorFromService(String audioLocation);
}
