package ads.aps;

import android.util.Log;

import model.LogLevel2;

public abstract class ApsLog {

    public static boolean loggable;

    static {
        try {
            // Test if this level is loggable
            loggable = Log.isLoggable("test", Log.ASSERT);
        } catch (Throwable e) {
            loggable = false;
        }
    }

    // default log level
    public static LogLevel2 logLevel = LogLevel2.Warn;

    static public LogLevel2 getLogLevel() {
        return logLevel;
    }

    static public void setLogLevel(LogLevel2 logLevel) {
        ApsLog.logLevel = logLevel;
    }

    /**
     * log a message at the INFO level
     */
    static public void i(String tag, String msg) {
        if (logLevel.intValue() <= LogLevel2.Info.intValue()
                && logLevel != LogLevel2.Off) {
            Log.i(tag, msg);
        }
    }

    /**
     * log an error
     */
    static public void e(String tag, String msg) {
        // Errors are written at every level except Off.
        if (logLevel.intValue() != LogLevel2.Off.intValue()) {
            Log.e(tag, msg);
        }
    }

    /**
     * log a message at the error level
     */
    static public void e(String msg) {
        e("APSAndroidShared", msg);
    }

    /**
     * log a message at the INFO level
     */
    static public void i(String msg) {
        i("APSAndroidShared", msg);
    }

    /**
     * log a message at the DEBUG level
     */
    static public void d(String msg) {
        d("APSAndroidShared", msg);
    }

    /**
     * log a message at the DEBUG level
     */
    static public void d(String tag, String msg) {
        // Debug output needs all three: the startup probe passed, the level's value is at most
        // Debug's, and the level is not Off.
        if (loggable
                && logLevel.intValue() <= LogLevel2.Debug.intValue()
                && logLevel != LogLevel2.Off)
            Log.d(tag, msg);
    }
}
