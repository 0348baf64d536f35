/*
 * Wraps a caller's composable in a ComposeView under MaterialTheme and hands it a fillMaxSize
 * modifier.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView

object ComposeViewFactory {
    fun createComposeView(
        context: Context,
        content: @Composable ((Modifier) -> Unit),
    ): ComposeView = ComposeView(context).apply {
        setContent {
            MaterialTheme {
                // The caller decides which element gets the modifier, and so which element fills
                // the view.
                content(Modifier.fillMaxSize())
            }
        }
    }
}
