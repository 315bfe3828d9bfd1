/*
 * Embeds a VideoPlayer in Flutter as a platform view and links it to Dart through one
 * MethodChannel. The second init block reads primaryColor and title from the args, creates the
 * player with the given player type, and then calls initVideo. initVideo sets up the options and
 * callbacks, rebinds the fullscreen button, installs the command handler and registers this view
 * as the bottom-bar listener. getView starts playback once. Player events go back to Dart as
 * playDidEnd, playing and controlViewAppeared, while dispose detaches the handler and stops and
 * releases playback. The isPause flag links the callbacks to the play command.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.player.OnBottomBarVisibleListener
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * videoPlayerType defaults to VIDEO and is passed, together with the primary colour, to the
 * VideoPlayer constructor.
 */
class FzVideoView(
    id: Int,
    private val viewArgs: Any,
    private val channel: MethodChannel,
    private val activity: Activity,
    videoPlayerType: FzPlayerType = FzPlayerType.VIDEO
) :
    PlatformView, DefaultLifecycleObserver, OnBottomBarVisibleListener {
    private val id: Int
    /**
     * Ensures startPlayLogic runs only on the first getView call. Later calls return the same
     * view.
     */
    private var hasCreate = false
    private val mVideo: VideoPlayer
    /**
     * Declared above the init blocks so that its empty default is set before the init block
     * assigns the title from args. setTitle in initVideo applies it.
     */
    private var videoTitle: String = ""
    private lateinit var mVideoOptions: GSYVideoOptionBuilder

    /**
     * Set by pause, stop and the stop-click callback. The play command uses it to resume at the
     * current position instead of restarting.
     */
    private var isPause = false
    private var isPlay = false

    override fun getView(): View {
        if (!hasCreate) {
            mVideo.startPlayLogic()
            hasCreate = true
        }
        return mVideo
    }

    private fun initVideo(cover: String?) {
        var url: String = ""

        // filePath wins over url. url is read only when filePath is missing or stringifies to
        // empty.
        if (viewArgs is Map<*, *>) {
            if (viewArgs["filePath"] !== null) {
                url = viewArgs["filePath"].toString()
            }
            if (url.isEmpty()) {
                url = viewArgs["url"].toString()
            }
        }
        mVideo.id = id
        // Hides the back button while the player is embedded in the page.
        mVideo.backButton.visibility = View.GONE
        mVideoOptions = GSYVideoOptionBuilder()
        mVideoOptions.setIsTouchWiget(true)
            .setRotateViewAuto(true) // 自动旋转
            .setLockLand(true)  // 横屏锁定
            .setAutoFullWithSize(false) // 如果视频宽高比为16:9 那么视频将进入全屏时将以全屏显示。4:3显示
            .setNeedLockFull(true) // 横屏的时候 启用全屏锁定功能
            .setShowFullAnimation(false) // 是否启用加载全屏的动画
            .setUrl(url) //  视频地址
            .setCacheWithPlay(true) // 开启边播边缓存
        mVideoOptions.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onAutoComplete(url: String?, vararg objects: Any) {
                super.onAutoComplete(url, *objects)
                channel.invokeMethod("playDidEnd", null)
            }

            // Preparing marks the video as playing and also reports playing to Dart.
            override fun onPrepared(url: String?, vararg objects: Any) {
                super.onPrepared(url, *objects)

                isPlay = true
                isPause = false
                channel.invokeMethod("playing", null)
            }

            override fun onClickStartIcon(url: String?, vararg objects: Any) {
                super.onClickStartIcon(url, *objects)
                channel.invokeMethod("playing", null)
            }

            override fun onClickResume(url: String?, vararg objects: Any) {
                super.onClickResume(url, *objects)
                isPlay = true
                isPause = false
                channel.invokeMethod("playing", null)
            }

            override fun onClickResumeFullscreen(url: String?, vararg objects: Any) {
                super.onClickResumeFullscreen(url, *objects)
                channel.invokeMethod("playing", null)
            }

            override fun onClickStartThumb(url: String?, vararg objects: Any) {
                super.onClickStartThumb(url, *objects)
                channel.invokeMethod("playing", null)
            }

            override fun onClickStop(url: String?, vararg objects: Any) {
                super.onClickStop(url, *objects)
                isPlay = false
                isPause = true
            }

            // On leaving fullscreen, the top bar and title are hidden again, the mute state is
            // resynced and the controls are toggled. About 400 ms later onTap runs through the
            // view's message queue.
            override fun onQuitFullscreen(url: String?, vararg objects: Any) {
                super.onQuitFullscreen(url, *objects)
                mVideo.topContainer.visibility = View.INVISIBLE
                mVideo.titleTextView.visibility = View.INVISIBLE
                mVideo.syncMuteStatus()
                mVideo.onClickUiToggle()
                mVideo.postDelayed(object : Runnable {
                    override fun run() {
                        mVideo.onTap()
                    }
                }, 400)
            }
        })
        // build applies the collected options to the player, so it has to come after
        // setVideoAllCallBack for the callback to be included.
        mVideoOptions.build(mVideo)
        // The fullscreen button enters landscape fullscreen and shows the top bar and title. These
        // are the same elements that onQuitFullscreen hides again.
        mVideo.fullscreenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //*** 横向全屏。
                mVideo.startWindowFullscreen(activity, true, true)
                mVideo.topContainer.visibility = View.VISIBLE
                mVideo.titleTextView.visibility = View.VISIBLE
                mVideo.syncMuteStatus()
            }
        })

        mVideo.setTitle(videoTitle);
        // Every recognised command answers through result. Unknown names get notImplemented.
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "play" -> {
                    // Example: after pause or stop, isPause is true, so play resumes and clears
                    // it. Otherwise play starts again via startPlayLogic.
                    if (isPause) {
                        mVideo.getCurrentPlayer().onVideoResume(false)
                        isPause = false
                    }else{
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
                }
                "pause" -> {
                    mVideo.getCurrentPlayer().onVideoPause()
                    isPause = true
                    result.success("video stop")
                }
                "stop" -> {
                    // Does the same as pause. Playback is paused, not released.
                    mVideo.getCurrentPlayer().onVideoPause()
                    isPause = true
                    result.success("video stop")
                }
                "resume" -> {
                    mVideo.getCurrentPlayer().onVideoResume(false)
                    isPause = false
                    result.success("video stop")
                }
                "replay" -> {
                    mVideo.startPlayLogic()
                    result.success(true)
                }
                "mute" -> {
                    // Mute is set on the shared GSYVideoManager instance rather than on this
                    // player alone.
                    GSYVideoManager.instance().setNeedMute(true)
                    result.success(true)
                }
                "fullScreen" -> {
                    mVideo.startWindowFullscreen(activity, true, true)
                    result.success(true)
                }
                "exitFullScreen" -> {
                    // The value returned by backFromWindowFull is passed straight back to Dart.
                    result.success(GSYVideoManager.backFromWindowFull(activity))
                }
                "tap" -> {
                    // tap and doubleTap let Dart trigger the same handlers as the view's own
                    // gestures.
                    mVideo.onTap()
                    result.success(true)
                }
                "doubleTap" -> {
                    mVideo.onDoubleTap()
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        }
        // Registers this view so that changes in the bottom bar's visibility reach onVisible and
        // are forwarded to Dart.
        mVideo.mOnBottomBarVisibleListener = this;
    }

    override fun dispose() {
        // The handler is removed first so that Dart commands stop before the player is released.
        channel.setMethodCallHandler(null)
        try {
            // The shared manager is stopped only if it reports playing. Then the current player is
            // released, and any exception is caught so dispose still returns.
            if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().stop()
            }
            mVideo.currentPlayer.release()
        } catch (e: Exception) {
        }
    }

    init {
        this@FzVideoView.id = id
    }

    init {
        // mVideo is a val with no initializer, so each branch must assign it before initVideo uses
        // it.
        if (viewArgs is Map<*, *>) {
            var color: String = ""
            // primaryColor is stringified when it is present and left empty otherwise. The title
            // is taken only when it is a String.
            if (viewArgs["primaryColor"] !== null) {
                color = viewArgs["primaryColor"].toString()
            }
            if (viewArgs["title"] is String) {
                videoTitle = viewArgs["title"] as String
            }
            mVideo = VideoPlayer(activity, videoPlayerType, color)
        } else {
            mVideo = VideoPlayer(activity, videoPlayerType, "")
        }

        initVideo("")
    }

    override fun onVisible(visible: Boolean) {
        // Forwards the bottom bar's visibility to Dart as a boolean argument.
        channel.invokeMethod("controlViewAppeared", visible)
    }
}
