/*
 * Stacks two call-to-action buttons in a column, the leading one and then the trailing one, both
 * labeled "Download Now". Each button receives the shared singleton of its own content class. The
 * private constructor makes Instance the only object that can reach Content.
 */
package com.moloco.sdk.internal.publisher.nativead.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CtaButtonContentLambda private constructor() {

    companion object {
        val Instance = CtaButtonContentLambda()
    }

    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            CallToActionLeading(
                cta = "Download Now",
                customContent = CtaButtonLeadingLambda.Instance,
            )
            // A fixed 10 dp gap keeps the two buttons apart.
            Spacer(modifier = Modifier.size(10.dp))
            CallToActionTrailing(
                cta = "Download Now",
                customContent = CtaButtonTrailingLambda.Instance,
            )
        }
    }
}
