/*
 * Handles player callbacks for weather audio, played as a lead clip and then a forecast clip, with
 * an optional pre-roll. Progress is tracked by flags on the controller's weather audio object.
 * Each stop either moves the sequence forward with continuePlayAudioWeather or ends it, notifying
 * the weather audio listener and clearing its stored service state. The other callbacks keep the
 * UI in its paused radio state.
 */
package com.mirabex.tunekast3.broadcastfilters;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.axhive.logging.LogFactory;

public class MediaServiceWeatherAudioFilter extends MediaServiceFilter {
    public MediaServiceWeatherAudioFilter(AudioServiceController audioServiceController) {
        super(audioServiceController);
    }

    @Override
    public int getFilterContext() {
        return 6;
    }

    @Override
    public String getName() {
        return "WeatherAudioFilter";
    }

    @Override
    public boolean onStopNative(int context, int currentPosition) {
        //if context if user interaction
        boolean handled = false;
        // A user stop (context 0) is checked before the weather data, so it returns true even when
        // the data is null.
        if (context == 0) {
            handled = true;
            LogFactory.get().e(AudioServiceController.class, "Audio weather stopped");
            //do nothing
        } else if (audioServiceController.getWeatherAudio() == null) {
            LogFactory.get().e(AudioServiceController.class, "Can`t start weather audio, data is null");
            //cannot handle it
        } else if (!audioServiceController.getWeatherAudio().isLeadAudioStarted()) {
            LogFactory.get().e(AudioServiceController.class, "Incorrect audio weather state");
            //cannot be here, state is incorrect
        } else if (!audioServiceController.getWeatherAudio().isForecastAudioStarted()) {
            handled = true;

            if (context == 3) {
                audioServiceController.getWeatherAudio().setLeadAudioPlayError(true);
            }
            //Play forecast...
            audioServiceController.continuePlayAudioWeather();
        } else {
            // When the forecast has started, context 1 with a started pre-roll ends the sequence,
            // while context 1 without a pre-roll calls continuePlayAudioWeather.
            if (context == 1) {
                if (audioServiceController.getWeatherAudio().isPreRollAudioStarted()) {
                    // The listener may be null; the stop is still reported as handled, just
                    // without notifying anyone.
                    if (audioServiceController.getWeatherAudioListener() != null) {
                        audioServiceController.getWeatherAudioListener().onAudioStopped();
                        audioServiceController.getWeatherAudioListener().setStoredAudioServiceState(null);
                    }
                    handled = true;
                } else {
                    handled = true;
                    //continue standard logic
                    audioServiceController.continuePlayAudioWeather();
                }
            } else {
                 // Any context other than 0 and 1 ends the sequence at this stage, and context 3
                 // first records a forecast error.
                 if (context == 3) {
                    audioServiceController.getWeatherAudio().setForecastAudioPlayError(true);
                }
                //audio interrupted by phone call or by anything else, forecast played, mark item as finished
                if (audioServiceController.getWeatherAudioListener() != null) {
                    audioServiceController.getWeatherAudioListener().onAudioStopped();
                    audioServiceController.getWeatherAudioListener().setStoredAudioServiceState(null);
                }
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onBufferingNative() {
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio", null);
        return true;
    }

    @Override
    public boolean onStartNative() {
        audioServiceController.log("Start Weather audio");
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio", null);
        return true;
    }

    @Override
    public boolean onPauseNative(int currentPosition) {
        audioServiceController.log("Paused Weather audio");
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio", null);
        return true;
    }

    @Override
    public boolean onResumeNative() {
        audioServiceController.log("Resume: Weather audio");
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio", null);
        return true;
    }
}
