/*
 * Customises the GSY standard player with a persisted mute toggle, progress bars tinted with a
 * caller-given hex colour, custom lock and play/pause icons, and a listener for the bottom bar.
 * The mute flag is stored under "isNeedMute" in the "videoPlayer" shared preferences. It is pushed
 * to the shared GSYVideoManager at construction, on every prepare and on every mute tap. For
 * FzPlayerType.VIDEO, completion shows a finished UI with the controls visible instead of running
 * the base completion. When the base class sets up the fullscreen copy, this player's colour is
 * copied onto it and its bars are re-tinted.
 */
package com.example.fz_video_player_plugin.player

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

import moe.codeest.enviews.ENDownloadView

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class VideoPlayer(
        context: Context,
        private var mVideoPlayerType: FzPlayerType = FzPlayerType.VIDEO,
        private var primaryColor: String?
) : StandardGSYVideoPlayer(context) {
    /**
     * Receives true when the bottom bar goes from hidden to visible and false when it goes from
     * visible to invisible or gone; it is never called in fullscreen.
     */
    var mOnBottomBarVisibleListener :OnBottomBarVisibleListener? = null
    /**
     * Null when the layout has no mute view; every use goes through a null-safe call.
     */
    private var mute: ImageView? = null
    private lateinit var videoPlayerSp: SharedPreferences

    /**
     * Uses the VIDEO type and an empty colour, which makes initProgressBar leave the default bar
     * drawables.
     */
    constructor(context: Context) : this(context, FzPlayerType.VIDEO, "")

    init {
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        setEnlargeImageRes(R.mipmap.full_screen)
        setShrinkImageRes(R.mipmap.exit_full_screen)
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)
        // Must be assigned before syncMuteStatus below, which reads it.
        videoPlayerSp = context.getSharedPreferences("videoPlayer", Context.MODE_PRIVATE);

        // Applies the saved mute flag to the shared manager, so a new player starts with the last
        // chosen mute state.
        syncMuteStatus()

        initProgressBar(mProgressBar, mBottomProgressBar)
    }

    override fun getLayoutId(): Int {
        return R.layout.custom_video_layout_standard
    }

    override fun init(context: Context?) {
        super.init(context)
        mute = findViewById(R.id.mute);
        if (mute != null) {
            mute?.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // Each tap flips the icon, the manager's mute and the stored flag together;
                    // commit writes the preference synchronously.
                    if (videoPlayerSp.getBoolean("isNeedMute", false)) {
                        mute?.setImageResource(R.mipmap.unmute)
                        GSYVideoManager.instance().setNeedMute(false)
                        videoPlayerSp.edit()?.putBoolean("isNeedMute", false)?.commit()
                    } else {
                        mute?.setImageResource(R.mipmap.mute)
                        GSYVideoManager.instance().setNeedMute(true)
                        videoPlayerSp.edit()?.putBoolean("isNeedMute", true)?.commit()
                    }
                }
            })
        }
    }

    /**
     * Returns early on a null or blank colour. The colour is hex without '#': for example,
     * "FF0000" becomes "#FF0000". A malformed string makes Color.parseColor throw.
     */
    private fun initProgressBar(seekBar: SeekBar, progressBar: ProgressBar) {
        if (primaryColor.isNullOrBlank()) {
            return
        }

        var progressDrawable: Drawable
        var progDrawable = GradientDrawable()
        progDrawable.setCornerRadius(5f)
        progDrawable.setColor(Color.parseColor("#$primaryColor"))
        // Clipping from the left shows the coloured fill in proportion to the drawable's level,
        // which the bar sets from its progress.
        progressDrawable = ClipDrawable(progDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)

       //进度条背景
        var bkgDrawable  = GradientDrawable()
        bkgDrawable.setColor(Color.parseColor("#cc999999"))
        bkgDrawable.setCornerRadius(5f)
        // Layer order puts the translucent grey background beneath the fill.
        seekBar.progressDrawable = LayerDrawable(arrayOf(bkgDrawable, progressDrawable))

        // A separate set of drawables is built for the second bar, because a ProgressBar sets the
        // level on its own drawable and sharing one would tie both fills together.
        progDrawable = GradientDrawable()
        progDrawable.setCornerRadius(5f)
        progDrawable.setColor(Color.parseColor("#$primaryColor"))

        progressDrawable = ClipDrawable(progDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)

        bkgDrawable  = GradientDrawable()
        bkgDrawable.setColor(Color.parseColor("#cc999999"))
        bkgDrawable.setCornerRadius(5f)
        progressBar.progressDrawable = LayerDrawable(arrayOf(bkgDrawable, progressDrawable))
    }

    /**
     * Unlocking only swaps the icon, while locking also hides every control.
     */
    override fun lockTouchLogic() {
        if (mLockCurScreen) {
            mLockScreen.setImageResource(R.mipmap.unlock);
            mLockCurScreen = false;
        } else {
            mLockScreen.setImageResource(R.mipmap.lock);
            mLockCurScreen = true;
            hideAllWidget();
        }
    }

    /**
     * Only the playing state shows the pause icon; every other state, including paused, shows
     * play.
     */
    override fun updateStartImage() {
        if (mStartButton != null && mStartButton is ImageView) {
            val startButton = mStartButton as ImageView
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> {
                    startButton.setImageResource(R.mipmap.pause);
                }
                else -> {
                    startButton.setImageResource(R.mipmap.play);
                }
            }
        }
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        // Compares the bar's current visibility with the requested one before super applies it, so
        // only real show or hide transitions reach the listener.
        if (view == mBottomContainer && !mIfCurrentIsFullscreen) {
            if (mBottomContainer.visibility != View.VISIBLE && visibility == View.VISIBLE) {
                mOnBottomBarVisibleListener?.onVisible(true)
            } else {
                if (mBottomContainer.visibility == View.VISIBLE && (visibility == View.INVISIBLE || visibility == View.GONE)) {
                    mOnBottomBarVisibleListener?.onVisible(false)
                }
            }
        }

        super.setViewShowState(view, visibility)
    }

    override fun onClickUiToggle() {
        super.onClickUiToggle()
    }

    fun onTap() {
        onClickUiToggle()
        // Restarting the timer keeps the newly shown controls up for a full dismiss period.
        restartTimerTask()
    }

    override fun onPrepared() {
        // Re-applies the saved flag before the base prepare logic, so each newly prepared source
        // follows the stored mute preference.
        syncMuteStatus()
        super.onPrepared()
    }

    fun syncMuteStatus() {
        val isNeedMute: Boolean = videoPlayerSp.getBoolean("isNeedMute", false)
        GSYVideoManager.instance().setNeedMute(isNeedMute)

        if (isNeedMute) {
            mute?.setImageResource(R.mipmap.mute)
        } else {
            mute?.setImageResource(R.mipmap.unmute)
        }
    }

    fun onDoubleTap() {
        touchDoubleUp()
    }

    val topContainer: View get() {
        return mTopContainer
    }

    fun setTitle(title: String?) {
        // A null title becomes an empty string, so mTitle is never set to null here.
        mTitle = if (title != null) title else ""
    }

    override fun onAutoCompletion() {
        // VIDEO type stops at a completion UI with the controls shown; any other type uses the
        // base completion.
        if (mVideoPlayerType == FzPlayerType.VIDEO) {
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
            changeUiToComplete();
            // The completion callback fires only when this player is the manager's current
            // listener.
            if (mVideoAllCallBack != null && isCurrentMediaListener) {
                mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this@VideoPlayer);
            }
        } else {
            super.onAutoCompletion()
        }
    }

    private fun changeUiToComplete() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        // The lock button shows only in fullscreen with full-screen locking enabled.
        setViewShowState(mLockScreen, if (mIfCurrentIsFullscreen && mNeedLockFull) VISIBLE else GONE);
        if (mLoadingProgressBar is ENDownloadView) {
            (mLoadingProgressBar as ENDownloadView).reset();
        }
        updateStartImage();
    }

    override fun resolveFullVideoShow(context: Context?, gsyVideoPlayer: GSYBaseVideoPlayer?, frameLayout: FrameLayout?) {
        // After the base class prepares the fullscreen player, a VideoPlayer copy gets this
        // player's colour and re-tinted bars, so the fullscreen controls match.
        super.resolveFullVideoShow(context, gsyVideoPlayer, frameLayout)

        if (gsyVideoPlayer is VideoPlayer) {
            gsyVideoPlayer.primaryColor = primaryColor

            gsyVideoPlayer.initProgressBar(gsyVideoPlayer.mProgressBar, gsyVideoPlayer.mBottomProgressBar)
        }
    }
}
