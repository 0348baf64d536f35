// Stand-in for the renlarix SDK's error result: wraps the throwable that a flow emits.
package com.renlarix.sdk.exception;

public class ErrorResult<T> {
    public final Throwable error;

    public ErrorResult(Throwable error) {
        this.error = error;
    }
}
