/*
 * Holds a media3 PlayerView built from the given context and attaches the Player it is handed,
 * replacing any previous one.
 */
package com.evtavio.sdk.managers

import android.content.Context
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.evtavio.sdk.interfaces.managers.IExoPlayerView

internal class ExoPlayerView(context: Context) : IExoPlayerView {

    private val playerView = PlayerView(context)

    override fun setPlayer(player: Player) {
        playerView.player = player
    }

}
