/*
 * Handles player callbacks for an alarm intro clip. Start, buffering, pause and resume all keep
 * the UI in its paused radio state. Stop either just logs or asks the controller to continue the
 * intro, depending on the stop context.
 */
package com.mirabex.tunekast3.broadcastfilters;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.axhive.logging.LogFactory;

/*
    AlarmIntroFilter
    7 - context
 */
public class MediaServiceAlarmIntroFilter extends MediaServiceFilter {
    public MediaServiceAlarmIntroFilter(AudioServiceController audioServiceController) {
        super(audioServiceController);
    }

    @Override
    public int getFilterContext() {
        return 7;
    }

    @Override
    public String getName() {
        return "AlarmIntroFilter";
    }

    @Override
    public boolean onStopNative(int context, int currentPosition) {
        // Only contexts 0, 1 and 3 count as handled; any other context returns false and triggers
        // no action.
        boolean handled = false;

        //context if user interaction
        if (context == 0) {
            handled = true;

            // A user stop (context 0) logs at error level and does not continue the alarm.
            LogFactory.get().e(AudioServiceController.class, "Alarm intro stopped");
            //do nothing
        } else if (context == 1) {
            handled = true;

            // Context 1 continues with false and context 3 with true, so continueAlarmIntro can
            // tell a normal end from an error.
            audioServiceController.continueAlarmIntro(false);
        } else if (context == 3) {
            handled = true;

            audioServiceController.continueAlarmIntro(true);
        }
        return handled;
    }

    @Override
    public boolean onBufferingNative() {
        // Buffering shows the paused state, not a buffering indicator.
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio", null);
        return true;
    }

    @Override
    public boolean onStartNative() {
        audioServiceController.log("Start Alarm Intro");

        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio", null);
        return true;
    }

    @Override
    public boolean onPauseNative(int currentPosition) {
        audioServiceController.log("Paused Alarm intro");
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio", null);
        return true;
    }

    @Override
    public boolean onResumeNative() {
        audioServiceController.log("Resume: Alarm intro");
        audioServiceController.updateUi("com.mirabex.WMMJFMAudioUiController.PauseRadio", null);
        return true;
    }
}
