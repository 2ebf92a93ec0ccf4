/*
 * Handles radio stream callbacks: the Clib start, stop and buffering events and the stream
 * buffering percent. Each one updates the radio UI. Start and stop also send GoogleAnalytics
 * events, and start, stop and buffering drive Nielsen measurement through NielsenHelper: start
 * calls play, while stop and buffering call stop.
 */
package com.mirabex.tunekast3.broadcastfilters;

import android.os.Bundle;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.modules.NielsenHelper;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.axhive.logging.LogFactory;

/* RadioFilter
0 - context
*/
public class MediaServiceRadioFilter extends MediaServiceFilter {
    /**
     * Must be set through setNielsenHelper before any buffering, start or stop callback arrives,
     * because those callbacks call it without a null check.
     */
    private NielsenHelper nielsenHelper;
    public MediaServiceRadioFilter(AudioServiceController audioServiceController) {
        super(audioServiceController);
        
    }
    public void setNielsenHelper(NielsenHelper nielsenHelper) {
        this.nielsenHelper = nielsenHelper;
    }
    @Override
    public int getFilterContext() {
        return 0;
    }

    @Override
    public String getName() {
        return "RadioFilter";
    }

    @Override
    public boolean onBufferingClib() {
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.BufferingRadio", null);
        // Buffering pauses Nielsen measurement the same way a stop does; the next start calls play
        // again.
        nielsenHelper.stop();
        return true;
    }

    @Override
    public boolean onStreamBuffering(int percent) {
        Bundle data = null;
        // A negative percent still sends the buffering action, but with null data. For example, -1
        // sends no Bundle, while 40 sends a Bundle holding 40.
        if ( percent >= 0) {
            data = new Bundle();
            data.putInt(MediaPlayerService.BUFFER_PERCENT, percent);
        }
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.BufferingStreamPercent", data);
        return true;
    }

    @Override
    public boolean onStartClib() {
        audioServiceController.setStreamInterrupt(false);
        GoogleAnalytics.sendEvent(audioServiceController.getAppContext(), "radioOn_android" );
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PlayRadio", null);
        nielsenHelper.play();
        return true;
    }

    @Override
    public boolean onStopClib(int context) {
    	LogFactory.get().i(AudioServiceController.class, "Stop c_lib");
        // Only context 2 sets the interrupt flag. Every context then resets the start sequence,
        // sends radioOff_android, shows the paused state and stops Nielsen.
        if (context == 2) {
            audioServiceController.log("stop c_lib, by interupt.");
            audioServiceController.setStreamInterrupt(true);
        }
        audioServiceController.resetStartSequence();
        GoogleAnalytics.sendEvent(audioServiceController.getAppContext(), "radioOff_android");


        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio", null);

        nielsenHelper.stop();
        return true;
    }
}
