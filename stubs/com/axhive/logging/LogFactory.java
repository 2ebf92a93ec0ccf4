// Stand-in for the axhive logging library (private, not served): hands the shared Logger out.
package com.axhive.logging;

public class LogFactory {

    private static final Logger LOGGER = new Logger();

    public static Logger get() {
        return LOGGER;
    }
}
