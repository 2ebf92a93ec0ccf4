/*
 * Handles player callbacks for traffic audio clips, including a play-all mode that steps through
 * items. Stop decisions depend on two TrafficHelper states: whether play-all is on and whether the
 * traffic screen is showing. Off the screen, ending playback restores the service state saved in
 * the helper. On the screen, play-all advances to the next item or, when none is left, tells the
 * helper the audio stopped. Start, buffering, pause and resume keep the UI in its paused radio
 * state.
 */
package com.mirabex.tunekast3.broadcastfilters;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.TrafficItem;

public class MediaServiceTrafficAudioFilter extends MediaServiceFilter {
    public MediaServiceTrafficAudioFilter(AudioServiceController audioServiceController) {
        super(audioServiceController);
    }

    @Override
    public int getFilterContext() {
        return 8;
    }

    @Override
    public String getName() {
        return "TrafficAudioFilter";
    }
    @Override
    public boolean onStopClib(int context) {
        // Passes the call straight to the base class, leaving that class's behavior unchanged.
        return super.onStopClib(context);
    }

    /**
     * Always turns play-all off. Off the traffic screen it restores the saved state, and a null
     * saved state restores nothing. On the screen it calls onAudioStopped instead of restoring.
     */
    private void stopPlay() {
        if (!audioServiceController.getTrafficHelper().isTrafficScreen()) {
            audioServiceController.getTrafficHelper().setPlayAll(false);
           /*restore the saved service state, if any*/
            Object savedPlayableItemInfo = audioServiceController.getTrafficHelper().getServiceState();
            if (savedPlayableItemInfo != null) {
                audioServiceController.restoreCurrent(savedPlayableItemInfo);
            }
        } else {
            audioServiceController.getTrafficHelper().setPlayAll(false);
            audioServiceController.getTrafficHelper().onAudioStopped();
        }
    }

    @Override
    public boolean onStopNative(int context, int currentPosition) {
        //context if user interaction
        if (context == 0) {
            stopPlay();
        } else if (context == 1 || context == 3) {
            if (audioServiceController.getTrafficHelper().isPlayAll()){
                if (!audioServiceController.getTrafficHelper().isTrafficScreen()) {
                    audioServiceController.getTrafficHelper().setPlayAll(false);
                    /*restore the saved service state, if any*/
                    Object savedPlayableItemInfo = audioServiceController.getTrafficHelper().getServiceState();
                    if (savedPlayableItemInfo != null) {
                        audioServiceController.restoreCurrent(savedPlayableItemInfo);
                    }

                } else {
                    // Example: with play-all on, on screen, and a non-null next item, that item's
                    // id and URL go to playTraffic, then onNeedUpdate runs. A null item turns
                    // play-all off and calls onAudioStopped, matching stopPlay's on-screen branch.
                    TrafficItem item = audioServiceController.getTrafficHelper().getNextPlayAllItem();
                    if (item != null) {
                        audioServiceController.playTraffic(item.getId(), item.getAudioUrl());
                        audioServiceController.getTrafficHelper().onNeedUpdate();
                    } else {
                        audioServiceController.getTrafficHelper().setPlayAll(false);
                        audioServiceController.getTrafficHelper().onAudioStopped();
                    }
                }
            } else {
                stopPlay();
            }
        }
        return true;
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
        //called when audio started playing
        if (audioServiceController.getTrafficHelper().isTrafficScreen()){
            audioServiceController.getTrafficHelper().onNeedUpdate();
        }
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
