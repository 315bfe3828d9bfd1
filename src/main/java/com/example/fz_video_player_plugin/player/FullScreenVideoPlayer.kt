package com.example.fz_video_player_plugin.player

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.example.fz_video_player_plugin.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * A player that is the whole view already: it has no fullscreen or back button, but a close control
 * whose tap goes to the listener.
 */
class FullScreenVideoPlayer(context: Context, primaryColor: String?) : StandardGSYVideoPlayer(context) {
    var mOnCloseTapListener: OnCloseTapListener? = null

    init {
        fullscreenButton.visibility = GONE
        backButton.visibility = GONE
        // With no listener set, a tap does nothing.
        findViewById<View>(R.id.close).setOnClickListener { mOnCloseTapListener?.onCloseTap() }
        // The color is hex without '#', e.g. "ff0000". Null or blank keeps the default tint, and
        // an invalid value makes Color.parseColor throw.
        if (!primaryColor.isNullOrBlank()) {
            val color = ColorStateList.valueOf(Color.parseColor("#$primaryColor"))
            mProgressBar.progressTintList = color
            mBottomProgressBar.progressTintList = color
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.full_video_layout_standard
    }

    /**
     * The button shows pause while playing and play otherwise; a start button that is not an
     * ImageView is left as it is.
     */
    override fun updateStartImage() {
        (mStartButton as? ImageView)?.setImageResource(if (mCurrentState == CURRENT_STATE_PLAYING) R.mipmap.pause else R.mipmap.play)
    }
}
