package app.core;

import com.draratix.android.sdk.utility.DraraTixLog;

public final class Failure extends ResultBase {
    public final int code;
    public final Throwable cause;
    public final String message;

    /**
     * The message must be non-null; the cause is not checked. Every construction is logged.
     */
    public Failure(String str, int i, Throwable th) {
        super(0);
        str.getClass();
        this.message = str;
        this.code = i;
        this.cause = th;
        DraraTixLog.d("Failure( code = " + i + ", message = " + str + " )");
    }
}
