/*
 * Wraps PrivacyLink in a white-backed Box and hands it the shared PrivacyLinkLambda instance as
 * content. The private constructor leaves Instance as the only object.
 */
package com.moloco.sdk.internal.publisher.nativead.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class PrivacyContentLambda private constructor() {

    companion object {
        val Instance = PrivacyContentLambda()
    }

    @Composable
    fun Content() {
        Box(
            modifier = Modifier.background(Color.White),
        ) {
            PrivacyLink(
                content = PrivacyLinkLambda.Instance
            )
        }
    }
}
