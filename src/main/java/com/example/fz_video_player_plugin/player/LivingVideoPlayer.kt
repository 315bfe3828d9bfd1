/*
 * Extends the GSY standard player for live streams, live playback and ordinary video, sending all
 * playback through a CustomManager instance looked up by a string key built from the play position
 * and tag. The player type changes behaviour: LIVE hides the time labels, the seek bar and the
 * seek feedback, and LIVE_PLAYBACK handles completion itself. An optional hex primaryColor
 * restyles the progress bars and the live-status dot. A mute flag stored in the "videoPlayer"
 * SharedPreferences is pushed into the keyed manager at construction, on prepare and on each mute
 * tap. On entering fullscreen, resolveFullVideoShow copies the type, color and status text onto
 * the fullscreen copy and restyles it.
 */
package com.example.fz_video_player_plugin.player

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.media.AudioManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.R
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.utils.Utils
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge

import moe.codeest.enviews.ENDownloadView
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * primaryColor holds hex digits without the leading '#', because every use adds '#' before
 * Color.parseColor; a null or blank value keeps the default styling.
 */
class LivingVideoPlayer constructor(
    context: Context,
    private var mVideoPlayerType: FzPlayerType = FzPlayerType.LIVE,
    private var primaryColor: String?
) : StandardGSYVideoPlayer(context) {
    private lateinit var videoPlayerSp: SharedPreferences
    private var mute: ImageView? = null
    private var tvLiveStatus: TextView? = null
    var mOnBottomBarVisibleListener: OnBottomBarVisibleListener? = null

    /**
     * With a blank color, initProgressBar returns at once, so a player built this way keeps the
     * default bars until resolveFullVideoShow gives it a type and a color.
     */
    constructor(context: Context) : this(context, FzPlayerType.VIDEO, "")

    init {
        // These are calls on the classes themselves, so they set process-wide state that every GSY
        // player shares, not just this instance.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        setEnlargeImageRes(R.mipmap.full_screen)
        setShrinkImageRes(R.mipmap.exit_full_screen)
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
        // A single preferences file is used by every instance, so the mute choice carries across
        // players and app launches.
        videoPlayerSp = context.getSharedPreferences("videoPlayer", Context.MODE_PRIVATE)
        // Needs key, which is computed from whatever mPlayPosition and mPlayTag hold at this
        // moment.
        syncMuteStatus()
        initProgressBar(mProgressBar, mBottomProgressBar)
        // init() ran inside the base constructor, before mVideoPlayerType was set.
        if (mVideoPlayerType == FzPlayerType.LIVE) {
            hideTimeAndProgressBar()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.live_video_layout_standard
    }

    override fun init(context: Context?) {
        super.init(context)
        mute = findViewById(R.id.mute)
        this.tvLiveStatus = findViewById(R.id.tvLiveStatus)

        // The stored flag decides the new state, and the icon, the manager's isNeedMute and the
        // stored value are all flipped to match. Example: stored false gives the mute icon,
        // manager true and stored true; commit writes synchronously.
        mute?.setOnClickListener {
            if (videoPlayerSp.getBoolean("isNeedMute", false)) {
                mute?.setImageResource(R.mipmap.unmute)
                CustomManager.getCustomManager(key).isNeedMute = false
                videoPlayerSp.edit()?.putBoolean("isNeedMute", false)?.commit()
            } else {
                mute?.setImageResource(R.mipmap.mute)
                CustomManager.getCustomManager(key).isNeedMute = true
                videoPlayerSp.edit()?.putBoolean("isNeedMute", true)?.commit()
            }
        }

        // 隐藏，时间，进度等信息
        if (mVideoPlayerType == FzPlayerType.LIVE) {
            hideTimeAndProgressBar()
        }

        // Replaces the base listener with an empty one, so audio focus changes trigger nothing in
        // this player.
        onAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener{}
    }

    /**
     * 自定义进度条样式
     */
    private fun initProgressBar(seekBar: SeekBar, progressBar: ProgressBar) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so only
        // blank or null values are filtered out here.
        if (primaryColor == null || primaryColor!!.isBlank()) return

        val progress1 = GradientDrawable().apply {
            cornerRadius = 5f
            setColor(Color.parseColor("#${primaryColor}"))
        }

        // The bar sets the clip level from its progress: at 30% progress the left 30% of the
        // colored fill shows over the background layer below it.
        val clip = ClipDrawable(progress1, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        val bg = GradientDrawable().apply {
            setColor(Color.parseColor("#cc999999"))
            cornerRadius = 5f
        }
        seekBar.progressDrawable = LayerDrawable(arrayOf(bg, clip))

        // The second bar gets its own drawable instances, so its level is kept apart from the seek
        // bar's; if both shared one ClipDrawable they would draw the same level.
        val progress2 = GradientDrawable().apply {
            cornerRadius = 5f
            setColor(Color.parseColor("#${primaryColor}"))
        }
        val clip2 = ClipDrawable(progress2, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        val bg2 = GradientDrawable().apply {
            setColor(Color.parseColor("#cc999999"))
            cornerRadius = 5f
        }
        progressBar.progressDrawable = LayerDrawable(arrayOf(bg2, clip2))

    }

    /**
     *  自定义直播状态样式
     */
    private fun initLiveStatus(tv: TextView) {

        if (primaryColor == null || primaryColor!!.isBlank()) return
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            cornerRadius = Utils.dip2px(mContext, 14f).toFloat()
            setColors(intArrayOf(Color.parseColor("#" + primaryColor), Color.parseColor("#" + primaryColor)))
            // A 7dp colored oval; setCompoundDrawables draws with the bounds exactly as set, so
            // without setBounds the empty bounds would draw nothing.
            setSize(Utils.dip2px(mContext, 7f), Utils.dip2px(mContext, 7f))
            setBounds(0, 0, this.minimumWidth, this.minimumHeight)
        }
        tv.setCompoundDrawables(gradientDrawable, null, null, null)
    }

    /**
     * The key is recomputed on every call, so changing mPlayPosition or mPlayTag makes later calls
     * reach a different manager.
     */
    override fun getGSYVideoManager(): GSYVideoViewBridge {
        CustomManager.getCustomManager(key).initContext(context.applicationContext)
        return CustomManager.getCustomManager(key)
    }

    override fun backFromFull(context: Context?): Boolean {
        return CustomManager.backFromWindowFull(context, key)
    }

    override fun releaseVideos() {
        CustomManager.releaseAllVideos(key)
    }

    override fun getFullId(): Int {
        return CustomManager.FULLSCREEN_ID
    }

    override fun startWindowFullscreen(context: Context?, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer? {
        return super.startWindowFullscreen(context, actionBar, statusBar) as LivingVideoPlayer
    }

    override fun showSmallVideo(size: Point?, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer? {
        // The small-window copy loses its start button; updateStartImage checks for null, so the
        // copy tolerates this.
        val gsyVideoPlayer: LivingVideoPlayer = super.showSmallVideo(size, actionBar, statusBar) as LivingVideoPlayer
        gsyVideoPlayer.mStartButton.visibility = GONE
        gsyVideoPlayer.mStartButton = null
        return gsyVideoPlayer
    }

    val key: String
        get() {
            // -22 is treated as the unset position; both checks only log and a key is still
            // returned. Example: position 5 and tag "room" give CustomManager.TAG + "5room".
            if (mPlayPosition == -22) Debuger.printfError(javaClass.simpleName + " used getKey() ******* PlayPosition never set. ********")
            if (TextUtils.isEmpty(mPlayTag)) Debuger.printfError(javaClass.simpleName + " used getKey() ******* PlayTag never set. ********")
            return CustomManager.TAG + mPlayPosition + mPlayTag
        }

    private fun hideTimeAndProgressBar() {
        // Only the seek bar and the two time labels change; mBottomProgressBar is left as it is.
        mProgressBar.visibility = INVISIBLE
        mCurrentTimeTextView.visibility = INVISIBLE
        mTotalTimeTextView.visibility = INVISIBLE
    }

    override fun lockTouchLogic() {
        // Locking also hides every control; unlocking only swaps the icon and clears the flag.
        if (mLockCurScreen) {
            mLockScreen.setImageResource(R.mipmap.unlock)
            mLockCurScreen = false
        } else {
            mLockScreen.setImageResource(R.mipmap.lock)
            mLockCurScreen = true

            hideAllWidget()
        }
    }

    override fun showProgressDialog(deltaX: Float, seekTime: String?, seekTimePosition: Int, totalTime: String?, totalTimeDuration: Int) {
        // A LIVE stream has no timeline, so the seek preview dialog is never shown for it.
        if (mVideoPlayerType == FzPlayerType.LIVE) {
            return
        }
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration)
    }

    override fun touchSurfaceUp() {
        // 滑动 seek 时会对 mChangePosition 赋值，直播时此处不处理
        if (mVideoPlayerType == FzPlayerType.LIVE) {
            // Returning before super means a horizontal drag never turns into a seek on release;
            // touches with mChangePosition false still reach the base handling.
            if (mChangePosition) return
        }
        super.touchSurfaceUp()
    }

    /**
     * 切换暂停和开始的图片
     */
    override fun updateStartImage() {
        if (mStartButton != null) {
            if (mStartButton is ImageView) {
                val imageView = mStartButton as ImageView
                // Only PLAYING shows the pause icon; pause, error and every other state show play.
                when (mCurrentState) {
                    CURRENT_STATE_PLAYING -> {
                        imageView.setImageResource(R.mipmap.pause)
                    }

                    CURRENT_STATE_PAUSE,
                    CURRENT_STATE_ERROR -> {
                        imageView.setImageResource(R.mipmap.play)
                    }
                    else -> {
                        imageView.setImageResource(R.mipmap.play)
                    }
                }
            }
        }
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        // The listener fires only for the inline bottom bar and only when its visibility actually
        // flips. It reads the current visibility before super applies the new one, so this check
        // must stay ahead of the super call.
        if (view === mBottomContainer && !mIfCurrentIsFullscreen) {
            if (mBottomContainer.visibility != View.VISIBLE && visibility == View.VISIBLE) {
                mOnBottomBarVisibleListener?.onVisible(true)
            } else if (mBottomContainer.visibility == View.VISIBLE && (visibility == View.INVISIBLE || visibility == View.GONE)) {
                mOnBottomBarVisibleListener?.onVisible(false)
            }
        }

        // For LIVE, the time labels and seek bar are hidden again each time the bottom bar's state
        // is set.
        if (view === mBottomContainer && mVideoPlayerType == FzPlayerType.LIVE) {
            super.setViewShowState(view, visibility)
            hideTimeAndProgressBar()
        } else {
            super.setViewShowState(view, visibility)
        }
    }

    override fun onClickUiToggle() {
        super.onClickUiToggle()
    }

    fun onTap() {
        onClickUiToggle()
        // Besides the toggle, this restarts the base class's timer task.
        restartTimerTask()
    }

    override fun onPrepared() {
        // Syncing before super means the manager already holds the stored mute flag when the base
        // prepare logic runs.
        syncMuteStatus()
        super.onPrepared()
    }

    override fun resolveFullVideoShow(context: Context?, gsyVideoPlayer: GSYBaseVideoPlayer?, frameLayout: FrameLayout?) {
        // super builds the fullscreen copy first and its fields are overwritten afterwards; inside
        // the apply blocks, bare names refer to the copy and this@LivingVideoPlayer to the inline
        // player.
        super.resolveFullVideoShow(context, gsyVideoPlayer, frameLayout)

        if (gsyVideoPlayer != null && gsyVideoPlayer is LivingVideoPlayer) {
            if (mVideoPlayerType == FzPlayerType.LIVE) {
                // 流直播的 全屏影藏时间和进度条
                gsyVideoPlayer.apply {
                    hideTimeAndProgressBar()
                    mVideoPlayerType = FzPlayerType.LIVE

                    tvLiveStatus?.visibility = View.VISIBLE
                    tvLiveStatus?.text = this@LivingVideoPlayer.tvLiveStatus?.text ?: ""
                    // The color is copied before initLiveStatus and initProgressBar, which read
                    // primaryColor on the copy; in the reverse order they would use the copy's own
                    // color.
                    this.primaryColor = this@LivingVideoPlayer.primaryColor
                    tvLiveStatus?.let { initLiveStatus(it) }
                    initProgressBar(gsyVideoPlayer.mProgressBar, gsyVideoPlayer.mBottomProgressBar)
                }
            } else if (mVideoPlayerType == FzPlayerType.LIVE_PLAYBACK) {
                // 直播回放的全屏状态
                gsyVideoPlayer.apply {
                    mVideoPlayerType = FzPlayerType.LIVE_PLAYBACK
                    tvLiveStatus?.visibility = View.VISIBLE
                    // Playback uses the fixed white_dot drawable instead of a colored oval; its
                    // bounds are set because setCompoundDrawables draws with the bounds as given.
                    val drawable = this@LivingVideoPlayer.resources.getDrawable(R.drawable.white_dot)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tvLiveStatus?.apply {
                        setCompoundDrawables(drawable, null, null, null)
                        text = this@LivingVideoPlayer.tvLiveStatus?.text ?: ""
                    }
                    this.primaryColor = this@LivingVideoPlayer.primaryColor
                    initProgressBar(gsyVideoPlayer.mProgressBar, gsyVideoPlayer.mBottomProgressBar)
                }
            }
        }
    }


    override fun onBackFullscreen() {
        super.onBackFullscreen()
        // The status label is shown only on the fullscreen copy, so the inline player hides its
        // own on return.
        this.tvLiveStatus?.visibility = View.GONE
    }

    fun syncMuteStatus() {
        // With no stored value the default is false, meaning unmuted.
        if (videoPlayerSp.getBoolean("isNeedMute", false)) {
            CustomManager.getCustomManager(key).isNeedMute = true
            mute?.setImageResource(R.mipmap.mute)
        } else {
            CustomManager.getCustomManager(key).isNeedMute = false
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
        // A null title becomes an empty string.
        mTitle = title ?: ""
    }

    // 直播回放 播放完毕
    override fun onAutoCompletion() {
        // 直播回放
        if (mVideoPlayerType == FzPlayerType.LIVE_PLAYBACK) {
            // LIVE_PLAYBACK completion is handled here without calling super: the state is set,
            // the completion UI is shown, and the callback runs only when this player is the
            // current media listener.
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE)
            changeUiToComplete()
            if (mVideoAllCallBack != null && isCurrentMediaListener) {
                mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this)
            }
        } else {
            super.onAutoCompletion()
        }
    }

    private fun changeUiToComplete() {
        setViewShowState(mTopContainer, View.VISIBLE);
        // These go through setViewShowState, so the bottom-bar listener and the LIVE re-hiding
        // rule apply here too.
        setViewShowState(mBottomContainer, View.VISIBLE);
        setViewShowState(mStartButton, View.VISIBLE);
        setViewShowState(mLoadingProgressBar, View.INVISIBLE);
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE);
        setViewShowState(mBottomProgressBar, View.INVISIBLE);
        // The lock icon is shown only in fullscreen with mNeedLockFull set.
        setViewShowState(mLockScreen, if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE)
        if (mLoadingProgressBar is ENDownloadView) {
            (mLoadingProgressBar as ENDownloadView).reset()
        }
        // The state is now AUTO_COMPLETE, which falls to the else branch of updateStartImage and
        // shows the play icon.
        updateStartImage()
    }

    fun updateLiveStateText(stateText: String?) {
        // Both null and the literal string "null" are ignored, leaving the previous text in place.
        if (stateText != null && stateText != "null") {
            tvLiveStatus?.text = stateText
        }
    }

}
