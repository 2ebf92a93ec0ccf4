package com.mirabex.tunekast3.broadcastfilters;

import com.mirabex.tunekast3.controllers.AudioServiceController;

/**
 * Base of the media event filters. AudioServiceController hands each media event to the filter whose
 * play context is the current one: the stream's (context 0) to the *Clib hooks, the others' to the
 * *Native hooks. A hook returns true when it handled the event; the defaults handle nothing.
 */
public abstract class MediaServiceFilter {
    protected AudioServiceController audioServiceController;

    public MediaServiceFilter(AudioServiceController audioServiceController) {
        this.audioServiceController = audioServiceController;
    }

    public abstract int getFilterContext();

    public abstract String getName();

    public boolean onBufferingClib() {
        return false;
    }

    public boolean onStreamBuffering(int percent) {
        return false;
    }

    public boolean onStartClib() {
        return false;
    }

    /**
     * Stop contexts: 0 user, 1 end, 2 interrupted, 3 error. The default only logs the stop.
     */
    public boolean onStopClib(int context) {
        audioServiceController.log(getName() + ": stop c_lib, stop context = " + context);
        return false;
    }

    public boolean onBufferingNative() {
        return false;
    }

    public boolean onBufferingPercentNative(int percent) {
        return false;
    }

    public boolean onStartNative() {
        return false;
    }

    public boolean onStopNative(int context, int currentPosition) {
        return false;
    }

    public boolean onPauseNative(int currentPosition) {
        return false;
    }

    public boolean onResumeNative() {
        return false;
    }
}
