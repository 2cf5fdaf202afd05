/*
 * Writes one debug log line when built with a tag and a message.
 */
package com.velnelia.core.util;

import android.util.Log;

public class LogD {

    public LogD() {
    }

    public LogD(String tag, String message) {
        Log.d(tag, message);
    }
}
