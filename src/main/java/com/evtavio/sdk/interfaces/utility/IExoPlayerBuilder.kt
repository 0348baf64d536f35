/*
 * Builds an ExoPlayer for a given Context.
 */
package com.evtavio.sdk.interfaces.utility

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer

interface IExoPlayerBuilder {
    fun build(context: Context): ExoPlayer
}
