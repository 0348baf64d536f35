/*
 * A no-argument action that logs a warning about repeated initialization and then runs
 * OfflineSdkInitializer.doInitialize with the stored options and context.
 */
package app.consent3

import android.content.Context
import com.usercentrics.sdk.UsercentricsOptions

internal class InitializeRetryWarning(
    private val options: UsercentricsOptions,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // If application or its logger is null, no warning is logged, but initialization still
        // runs.
        OfflineSdkInitializer.application?.logger?.warning(
            "Initialize is being invoked more than once, make sure this is the intended behaviour."
        )
        OfflineSdkInitializer.doInitialize(options, context)
    }
}
