package com.talretra.everydayenglish.common;

/** AppLog under the names of another version of the app. */
public final class AppLogger {

    public static void log(String message) {
        AppLog.info(message);
    }

    public static void log(Throwable throwable) {
        // Throwables that are not Exceptions, such as Errors, are wrapped, because logException
        // takes an Exception.
        AppLog.logException(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
    }
}
