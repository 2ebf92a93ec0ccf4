/*
 * Handles player callbacks for episode playback, including a pre-roll played before the episode
 * itself. The episode info's preroll request value drives stop handling. A value of 4 at stop is
 * treated as the pre-roll ending: it is switched to 5 and the episode starts. A value of 5 or 0
 * clears the episode URL and may run the next item. Stops with contexts 2, 4 and 5, and pauses,
 * save the playback position only when the relevant request value is 5.
 */
package com.mirabex.tunekast3.broadcastfilters;

import android.os.Bundle;
import android.text.TextUtils;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.controllers.AudioServiceController;

/**
 * EpisodeFilter
 * 1 - context
 */
public class MediaServiceEpisodeFilter extends MediaServiceFilter {
    public MediaServiceEpisodeFilter(AudioServiceController audioServiceController) {
        super(audioServiceController);
    }

    @Override
    public int getFilterContext() {
        return 1;
    }

    @Override
    public String getName() {
        return "EpisodeFilter";
    }

    @Override
    public boolean onBufferingNative() {
        // This is the reverse of the radio-related filters: episode buffering is shown only when
        // isPlayingNotRadio is false; otherwise the method returns false.
        if (!audioServiceController.isPlayingNotRadio()) {
            audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.BufferingEpisode",null);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onStartNative() {
        audioServiceController.log("Start native: play file");

        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PlayEpisode",null);
        return true;
    }

    @Override
    public boolean onStopNative(int context, int currentPosition) {
        // StoppedEpisode is sent once with no data for every stop context, before any branching.
        // The pre-roll path sends it a second time with a Bundle.
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.StoppedEpisode", null);

        audioServiceController.log("Stop episode");
        //if context if user interaction
        if (context == 0 ||
                context == 1 || context == 3) {
            audioServiceController.log("Stop episode: no interupt, mabe preroll finished?");
            // Example: a context 1 stop with request 4 sets the request to 5, saves
            // currentPosition, sends StoppedEpisode with EPISODE_HIDE_TRACK false, then calls
            // playEpisode. The request is set to 5 before playEpisode, so the episode's own later
            // stop takes the 5-or-0 branch instead of restarting it.
            if (audioServiceController.getEpisodeInfo().getPrerollRequest() == 4) {
                //here preroll finished, play episode
                //store preroll status
                audioServiceController.getEpisodeInfo().setPrerollRequest(5);
                audioServiceController.log("Stop episode: yes, preroll stopped - call playEpisode");
                audioServiceController.saveLastEpisodePosition(currentPosition); //store position for stoped preroll
                Bundle data = new Bundle();
                data.putBoolean("EPISODE_HIDE_TRACK", false);
                audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.StoppedEpisode", data);
                audioServiceController.playEpisode();
            } else {
                if (audioServiceController.getEpisodeInfo().getPrerollRequest() == 5 ||
                        audioServiceController.getEpisodeInfo().getPrerollRequest() == 0
                ) {
                    // With request 5 or 0 the episode URL is cleared, and runNextPlay runs only if
                    // the stream interrupt flag is set. Any other request value leaves the URL
                    // untouched and only logs.
                    audioServiceController.getMediaServiceFacade().setEpisodeAudioUrl("");

                    if (audioServiceController.isStreamInterrupt()) {
                        audioServiceController.log("Stop episode: and call next play");
                        audioServiceController.runNextPlay();
                    } else {
                        audioServiceController.log("Stop episode: and call next play");
                    }
                }
                audioServiceController.log("Stop episode: no, wait user action.");
            }
        } else if (context == 2 ||
                context == 4 ||
                context == 5 ) {
            audioServiceController.log("Stop episode: stop context = " + context);

            String id = audioServiceController.getEpisodeInfo().getEpisodeId();
            String previousId = audioServiceController.getPreviousEpisodeInfo().getEpisodeId();

            // Nothing is saved if either id is empty. The ids are compared ignoring case. When
            // they match, the current episode's request value decides the save; when they differ,
            // the previous episode's value does. Either way, the saved value is currentPosition.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(previousId)) {
                if (id.equalsIgnoreCase(previousId)) {
                    audioServiceController.log("Stop episode: episode was interupted stop context = " + context);
                    //save stoped episode position
                    if (audioServiceController.getEpisodeInfo().getPrerollRequest() == 5) {
                        audioServiceController.saveLastEpisodePosition(currentPosition);
                    }
                } else {
                    audioServiceController.log("Stop episode: episode was changed stop context = " + context);
                    //save position for previous stopped episode.
                    if (audioServiceController.getPreviousEpisodeInfo().getPrerollRequest() == 5) {
                        audioServiceController.saveLastEpisodePosition(currentPosition);
                    }
                }
            }
        } else {
            audioServiceController.log("Stop episode: unknown stop context = " + context);
        }
        return true;
    }

    @Override
    public boolean onPauseNative(int currentPosition) {
        //save stoped episode position
        if (audioServiceController.getEpisodeInfo().getPrerollRequest() == 5) {
            audioServiceController.saveLastEpisodePosition(currentPosition);
        }
        audioServiceController.log("Paused episode");
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseEpisode",null);
        return true;
    }

    @Override
    public boolean onResumeNative() {
        audioServiceController.log("Resume: episode");
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.ResumeEpisode",null);
        return true;
    }

    @Override
    public boolean onBufferingPercentNative(int percent) {
        // Percent updates are forwarded only while isEpisodePlaying is true, in a Bundle under
        // MediaPlayerService.BUFFER_PERCENT; otherwise the method returns false.
        if (audioServiceController.isEpisodePlaying()) {

            Bundle data = new Bundle();
            data.putInt(MediaPlayerService.BUFFER_PERCENT, percent);

            audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.BufferingEpisodePercent", data);
            return true;
        }
        return false;
    }
}
