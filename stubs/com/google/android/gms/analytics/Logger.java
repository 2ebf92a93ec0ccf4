// Stand-in for Play Services Analytics' Logger (Google Maven only): keeps the log level it is given.
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
