/*
 * Logs an exception and its stack trace at error level under the tag "Forum".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Exception e) {
        Log.e("Forum", e.toString(), e);
    }
}
