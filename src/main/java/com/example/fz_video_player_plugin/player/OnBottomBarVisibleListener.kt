package com.example.fz_video_player_plugin.player

/**
 * Hears when a player's bottom bar is shown or hidden.
 */
interface OnBottomBarVisibleListener {
    /**
     * Called with true when the bar shows and false when it hides.
     */
    fun onVisible(visible: Boolean)
}
