package com.example.fz_video_player_plugin.player

/**
 * Hears a tap on the fullscreen player's close control.
 */
interface OnCloseTapListener {
    /**
     * Called once for each tap, with no argument.
     */
    fun onCloseTap()
}
