// Stand-in for the axhive logging library's logger: hands on to android.util.Log, tag = the class's simple name.
package com.axhive.logging;

import android.util.Log;

public class Logger {

    public void e(Class<?> owner, String message) {
        Log.e(owner.getSimpleName(), message);
    }

    public void e(Class<?> owner, String message, Throwable t) {
        Log.e(owner.getSimpleName(), message, t);
    }

    public void i(Class<?> owner, String message) {
        Log.i(owner.getSimpleName(), message);
    }

    public void w(Class<?> owner, String message) {
        Log.w(owner.getSimpleName(), message);
    }
}
