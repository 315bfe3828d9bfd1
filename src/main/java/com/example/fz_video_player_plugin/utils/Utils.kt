/*
 * Converts a dp value to whole pixels by display density, rounded.
 */
package com.example.fz_video_player_plugin.utils

import android.content.Context

object Utils {
    fun dip2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
