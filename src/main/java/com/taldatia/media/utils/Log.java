package com.taldatia.media.utils;

/**
 * printf-style front for android.util.Log. The message is run through String.format only when
 * arguments are given. A trailing Throwable argument is handed to android.util.Log so its stack
 * trace is printed; when it is the only argument it is formatted into the message only if the
 * message asks for it with a % conversion.
 */
public class Log {

    private static final int DEBUG = android.util.Log.DEBUG;
    private static final int INFO = android.util.Log.INFO;
    private static final int WARN = android.util.Log.WARN;
    private static final int ERROR = android.util.Log.ERROR;
    private static final int ASSERT = android.util.Log.ASSERT;

    public static void d(String tag, String msg, Object... args) {
        log(DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(ERROR, tag, msg, args);
    }

    public static void wtf(String tag, String msg, Object... args) {
        log(ASSERT, tag, msg, args);
    }

    private static void log(int level, String tag, String msg, Object... args) {
        Throwable tr = null;
        String message = String.valueOf(msg);

        if (args != null && args.length > 0) {
            if (args[args.length - 1] instanceof Throwable) {
                tr = (Throwable) args[args.length - 1];
            }
            // A lone Throwable, as in Log.w(TAG, "msg", e), leaves a plain message as it is.
            boolean onlyThrowable = tr != null && args.length == 1;
            if (!onlyThrowable || message.contains("%")) {
                try {
                    message = String.format(message, args);
                } catch (java.util.IllegalFormatException ife) {
                    // A message that does not match its arguments is logged as written.
                }
            }
        }

        switch (level) {
            case DEBUG:
                android.util.Log.d(tag, message, tr);
                break;
            case INFO:
                android.util.Log.i(tag, message, tr);
                break;
            case WARN:
                android.util.Log.w(tag, message, tr);
                break;
            case ERROR:
                android.util.Log.e(tag, message, tr);
                break;
            default:
                android.util.Log.wtf(tag, message, tr);
                break;
        }
    }
}
