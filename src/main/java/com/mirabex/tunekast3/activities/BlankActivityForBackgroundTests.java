/*
 * Shows a countdown screen that finishes itself after a delay chosen by the launching intent. A
 * java.util.Timer takes one tick per second on its own thread, and each tick lowers the shared
 * timeout field by 1000 ms. Each tick then posts either a label update or a toast plus finish() to
 * the UI thread with runOnUiThread. For the broadcast stop type no timer is created, and onDestroy
 * cancels any timer still running.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

public class BlankActivityForBackgroundTests extends Activity {
    public static final String BROADCAST_ACTION_STOP = "com.mirabex.WMMJFM.BROADCAST_ACTION_STOP";
    public static final int STOP_TYPE_BY_DEFAULT_TIMEOUT = 0;
    public static final int STOP_TYPE_BY_TIMEOUT = 1;
    public static final int STOP_TYPE_BY_BROADCAST = 2;
    public static final int DEFAULT_STOP_TIMEOUT = 30 * 1000;
    public static final String EXTRA_STOP_TYPE = "EXTRA_STOP_TYPE";
    public static final String EXTRA_STOP_TIMEOUT = "EXTRA_STOP_TIMEOUT";

    private Timer timer;
    private long timeout;

    private TextView titleTextView;
    private TextView callTypeTextView;
    private TextView additionalTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_for_background_tests);

        titleTextView = (TextView) findViewById(R.id.title_text);
        callTypeTextView = (TextView) findViewById(R.id.call_type_text);
        additionalTextView = (TextView) findViewById(R.id.additional_text_view);

        // The default label shares the branch with STOP_TYPE_BY_DEFAULT_TIMEOUT, so a missing
        // extra or an unknown value also gets the 30-second timer.
        int action = getIntent().getIntExtra(EXTRA_STOP_TYPE, STOP_TYPE_BY_DEFAULT_TIMEOUT);
        switch (action) {
            case STOP_TYPE_BY_DEFAULT_TIMEOUT:
                default:
                callTypeTextView.setText("Called for default timer (30)");
                additionalTextView.setText("Activity will stop after : 30 sec");
                createStopTimer(DEFAULT_STOP_TIMEOUT);
                break;
            case STOP_TYPE_BY_TIMEOUT:
                // A missing extra gives -1, so the first tick lands at -1001, which is at most
                // 500, and the activity finishes after about one second.
                int timeout = getIntent().getIntExtra(EXTRA_STOP_TIMEOUT, -1);
                callTypeTextView.setText("Called for timer (30000)");
                additionalTextView.setText("Activity will stop after : " + timeout / 1000 + " sec");
                createStopTimer(timeout);
                break;
            case STOP_TYPE_BY_BROADCAST:

                break;
        }
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void createStopTimer(final long timeBeforeStop) {
        // Cancelling first keeps at most one timer ticking against the shared timeout field.
        cancelTimer();

        timeout = timeBeforeStop;
        timer = new Timer("BlankActivityForBackgroundTimer");
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timeout = timeout - 1000;
                // Trace for 30000: the n-th tick leaves 30000 - 1000n, so the label counts down to
                // 1 sec at tick 29 and tick 30 reaches 0 and finishes. Using 500 rather than 0
                // makes a value like 1500 finish on its first tick.
                if (timeout <= 500) {
                    // This stops only this task; the Timer thread itself is released later by
                    // cancelTimer.
                    cancel();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CustomToast.showToast(getApplicationContext(), "Stop blank activity -> go foraground");
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The field is read when the Runnable runs, and integer division
                            // truncates, so 1500 shows as 1 sec.
                            additionalTextView.setText("Activity will stop after : " + timeout / 1000 + " sec");
                        }
                    });

                }
            }
        }, 1000, 1000);
    }
}
