/*
 * Declares error reporting with a message and an ErrorContext. DefaultImpls is the
 * default-argument path: super calls throw, and other calls forward to reportError.
 */
package com.moloco.sdk.internal.error;

import org.jetbrains.annotations.NotNull;

public interface ErrorReporter {
   void reportError(@NotNull String message, @NotNull ErrorContext context);

   final class DefaultImpls {
      public static void reportErrorWithDefaults(ErrorReporter reporter, String message, ErrorContext context, int mask, Object superMarker) {
         if (superMarker == null) {
            // Mask bit 2 marks the context as omitted. For example, mask 2 discards the passed
            // context for a newly constructed one, while mask 0 forwards it unchanged.
            if ((mask & 2) != 0) {
               context = new ErrorContext(null, 1, null);
            }

            reporter.reportError(message, context);
         } else {
            kotlin.text.ThrowHelpers.unsupportedOperation("Super calls with default arguments not supported in this target, function: reportError");
         }
      }
   }
}
