package app.compose;

import org.jetbrains.annotations.NotNull;

public abstract class CoroutineFrames {

    // Builds a synthetic stack frame in the "_COROUTINE" package at the throwable's top location.
    public static final StackTraceElement _access$artificialFrame(Throwable throwable, String name) {
        // An empty stack trace makes the [0] index throw. Only the top frame's file name and line
        // number are kept.
        StackTraceElement stackTraceElement = throwable.getStackTrace()[0];
        return new StackTraceElement(ComposeHelpers.concatTwo("_COROUTINE.", name), "_", stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
    }

    @NotNull
    public static final String getARTIFICIAL_FRAME_PACKAGE_NAME() {
        return "_COROUTINE";
    }
}
