/*
 * Handles player callbacks while a breaking news item plays. Start clears the interrupt flag,
 * shows the playing state and marks news as playing. Stop is checked against the state
 * controller's breaking-news flag and stops the periodic UI update timer. Depending on the stop
 * context, it then either finishes the news or calls playBreakingNews again. Pause finishes the
 * news, and resume moves on with runNextPlay.
 */
package com.mirabex.tunekast3.broadcastfilters;

import android.os.SystemClock;

import com.mirabex.tunekast3.controllers.AudioServiceController;

/**
 * BreakingNewsFilter
 * 4 - context.
 */
public class MediaServiceBreakingNewsFilter extends MediaServiceFilter {
    public MediaServiceBreakingNewsFilter(AudioServiceController audioServiceController) {
        super(audioServiceController);
    }

    @Override
    public int getFilterContext() {
        return 4;
    }

    @Override
    public String getName() {
        return "BreakingNewsFilter";
    }

    @Override
    public boolean onBufferingNative() {

        // Radio buffering is shown only while isPlayingNotRadio is true; otherwise the method
        // returns false and leaves the UI unchanged.
        if (audioServiceController.isPlayingNotRadio()) {
            audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.BufferingRadio",null);
                return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onStartNative() {
        // Resetting the interrupt flag at start keeps a flag set by an earlier interrupted stop
        // from carrying over to this item.
        audioServiceController.setStreamInterrupt(false);
        audioServiceController.log("Start native: breaking news");

        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PlayRadio",null);
        audioServiceController.setBreakingNewsPlaying(true);
        return true;
    }

    @Override
    public boolean onStopNative(int context, int position) {
        audioServiceController.log("Stop breaking news");
        // Stop does its work only while isProcessingBreakingNews is true; otherwise it just logs,
        // so a late second stop does nothing.
        if (audioServiceController.getStateController().isProcessingBreakingNews()) {
            audioServiceController.log("Stopping news....");
            // Contexts 2 and 0 (logged as interrupt and user stop) show the paused state and call
            // onBreakingNewsFinishPlaying(now, false, false); context 2 also sets the interrupt
            // flag. Contexts 1 and 3 (end and error) skip the UI update and call playBreakingNews
            // instead. An unknown context only logs.
            if (context == 2) {
                audioServiceController.log("Stop news by interupt");
                // The periodic UI timer is stopped before the finish call in each known context,
                // so it does not keep updating after the news stops.
                audioServiceController.stopTimerForPeriodicallyBreakingNewsUIUpdate();
                audioServiceController.setStreamInterrupt(true);
                audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio",null);
                audioServiceController.setBreakingNewsPlaying(true);
                audioServiceController.onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(),false,false);
            } else if (context == 0) {
                audioServiceController.log("Stop news by User");
                audioServiceController.stopTimerForPeriodicallyBreakingNewsUIUpdate();
                audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio",null);
                audioServiceController.setBreakingNewsPlaying(true);
                audioServiceController.onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(),false,false);
            } else if (context == 1) {
                audioServiceController.log("Stop news by end");
                audioServiceController.stopTimerForPeriodicallyBreakingNewsUIUpdate();
                audioServiceController.setBreakingNewsPlaying(true);
                audioServiceController.playBreakingNews();
            } else if (context == 3) {
                audioServiceController.log("Stop news by error - play");
                audioServiceController.stopTimerForPeriodicallyBreakingNewsUIUpdate();
                audioServiceController.playBreakingNews();
            } else {
                audioServiceController.log("Stop news, stop context - unknown");
            }
        } else {
            audioServiceController.log("Stop breaking news, beacuse finished");
        }
        return true;
    }

    @Override
    public boolean onPauseNative(int position) {
        audioServiceController.log("Paused breaking news - call finished");
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio",null);
        // A pause finishes the news the same way as a user stop, using elapsedRealtime as the
        // timestamp.
        audioServiceController.onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(),false,false);
        return true;
    }

    @Override
    public boolean onResumeNative() {
        audioServiceController.log("Resume: breaking news - call next");
        // Resume does not restart the news; it hands control to runNextPlay.
        audioServiceController.runNextPlay();
        return true;
    }
}
