/*
 * Failure result holding a required message, an integer code and an optional cause, logging the
 * code and message when constructed.
 */
package app.core;

import com.draratix.android.sdk.utility.DraraTixLog;

public final class Failure extends ResultBase {
    public final int code;
    public final Throwable cause;
    public final String message;

    public Failure(String message, int code, Throwable cause) {
        super(0);
        message.getClass();
        this.message = message;
        this.code = code;
        this.cause = cause;
        DraraTixLog.d("Failure( code = " + code + ", message = " + message + " )");
    }
}
