/*
 * Handles player callbacks while a pre-roll ad plays ahead of the stream, turning each one into UI
 * updates and calls on the shared AudioServiceController. Start clears the stream interrupt flag
 * and shows the playing state. Stop, pause and resume decide how the pre-roll ends and what plays
 * next. Stop acts only while the state controller reports pre-roll processing, so a stop that
 * arrives after the ad has finished, or before it started, only logs.
 */
package com.mirabex.tunekast3.broadcastfilters;

import android.os.SystemClock;

import com.mirabex.tunekast3.controllers.AudioServiceController;

/**
 *
 * Ad before stream
 * 2 - context
 */
public class MediaServiceAdBeforeStreamFilter extends MediaServiceFilter {
    public MediaServiceAdBeforeStreamFilter(AudioServiceController audioServiceController) {
        super(audioServiceController);
    }

    @Override
    public int getFilterContext() {
        return 2;
    }

    @Override
    public String getName() {
        return "AdBeforeStreamFilter";
    }

    @Override
    public boolean onBufferingNative() {
        // Buffering is shown as radio buffering only when isPlayingNotRadio is true; otherwise the
        // method returns false without touching the UI.
        if (audioServiceController.isPlayingNotRadio()) {
            audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.BufferingRadio",null);
            return true;
        }
        return false;
    }

    @Override
    public boolean onStartNative() {
        // Clearing the interrupt flag here pairs with the context 2 stop branch, which sets it
        // again, so the flag reflects only the latest ad playback.
        audioServiceController.setStreamInterrupt(false);
        audioServiceController.log("Start native: ad before stream");
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PlayRadio",null);
        return true;
    }

    @Override
    public boolean onStopNative(int context, int currentPosition) {
        audioServiceController.log("Stop ad before stream");
        // Without this guard a repeated stop would report the pre-roll as finished a second time.
        if (audioServiceController.getStateController().isProcessingPreRollAudio()){
            // The ad is marked as not played before any context branch runs, so every context,
            // including an unknown one, clears it.
            audioServiceController.getStateController().setAudioAdPlayed(false);
            audioServiceController.log("Stopping Ad Audio....");
            // Contexts 2 and 0 (logged as interrupt and user stop) show the paused state and pass
            // false as the last onPreRollAudioFinished argument. Contexts 1 and 3 (end and error)
            // leave the UI alone and pass true. For example, a stop with context 3 calls
            // onPreRollAudioFinished(now, false, true). Any other context only logs.
            if (context == 2) {
                audioServiceController.log("Ad Audio Stop by interupt");
                audioServiceController.setStreamInterrupt(true);
                audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio",null);
                // SystemClock.elapsedRealtime counts milliseconds since boot and is not affected
                // by wall-clock changes.
                audioServiceController.onPreRollAudioFinished(SystemClock.elapsedRealtime(),false,false);
            } else if (context == 0) {
                audioServiceController.log("Ad Audio Stop by user");
                audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio",null);
                audioServiceController.onPreRollAudioFinished(SystemClock.elapsedRealtime(),false,false);
            } else if (context == 1) {
                audioServiceController.log("Ad Audio Stop by end");
                audioServiceController.onPreRollAudioFinished(SystemClock.elapsedRealtime(),false,true);
            } else if (context == 3) {
                audioServiceController.log("Ad Audio Stop by error");
                audioServiceController.onPreRollAudioFinished(SystemClock.elapsedRealtime(),false,true);
            } else {
                audioServiceController.log("Stop preRoll, stop context - unknown");
            }
        } else {
            audioServiceController.log("Stop preRoll, beacuse finished or Not started");
        }
        return true;
    }

    @Override
    public boolean onPauseNative(int currentPosition) {
        audioServiceController.log("Paused ad before strea - call finished");
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio",null);
        // A pause ends the pre-roll the same way as a user stop: paused UI, then a finish call
        // whose last argument is false.
        audioServiceController.onPreRollAudioFinished(SystemClock.elapsedRealtime(),false,false);
        return true;
    }

    @Override
    public boolean onResumeNative() {
        audioServiceController.log("Resume: ad before stream - call next");
        // Resume does not continue the ad; it hands control to runNextPlay.
        audioServiceController.runNextPlay();
        return true;
    }
}
