/*
 * Renders the same image URL twice in a top-start column. The first copy goes through
 * ImageWithContent with the shared IconImageLambda instance as its content. The second goes
 * through ImageSimple with no load callback. The private constructor leaves Instance as the single
 * object.
 */
package com.moloco.sdk.internal.publisher.nativead.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

internal class IconImageContentLambda private constructor() {

    companion object {
        val Instance = IconImageContentLambda()
    }

    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ImageWithContent(
                url = "https://images.unsplash.com/photo-1526547541286-73a7aaa08f2a?ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxleHBsb3JlLWZlZWR8Mnx8fGVufDB8fHx8fA%3D%3D&w=1000&q=80",
                content = IconImageLambda.Instance,
            )
            // With onImageLoaded null, nothing is notified when this copy finishes loading.
            ImageSimple(
                url = "https://images.unsplash.com/photo-1526547541286-73a7aaa08f2a?ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxleHBsb3JlLWZlZWR8Mnx8fGVufDB8fHx8fA%3D%3D&w=1000&q=80",
                onImageLoaded = null,
            )
        }
    }
}
