/*
 * A view to which a Media3 Player can be attached.
 */
package com.evtavio.sdk.interfaces.managers

import androidx.media3.common.Player

interface IExoPlayerView {
    fun setPlayer(player: Player)
}
