/*
 * Embeds a live or inline video player in a Flutter screen as a platform view, with a title, a
 * player type and handling for fullscreen. Construction reads the color and title from the
 * creation map, builds a LivingVideoPlayer and applies GSY options whose callback reports playback
 * events to Dart. Mute, leaving fullscreen and cleanup go through CustomManager using mVideo.key
 * rather than the global GSYVideoManager. Tapping the fullscreen button shows the top bar and
 * title, and onQuitFullscreen hides them again. Visibility changes of the bottom bar are forwarded
 * to Dart as "controlViewAppeared".
 */
package com.example.fz_video_player_plugin.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.player.LivingVideoPlayer
import com.example.fz_video_player_plugin.player.OnBottomBarVisibleListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * videoPlayerType defaults to LIVE and is passed on to the player. Because channel and mVideo are
 * internal, other code in the same module can reach them.
 */
class FzLivingVideoView(
    private val id: Int,
    private val viewArgs: Any,
    internal val channel: MethodChannel,
    private val activity: Activity,
    private val videoPlayerType: FzPlayerType = FzPlayerType.LIVE
) : PlatformView, DefaultLifecycleObserver,  OnBottomBarVisibleListener {

    internal val mVideo: LivingVideoPlayer
    /**
     * The title is taken only when the "title" value is a String; any other type leaves it empty.
     */
    private var videoTitle: String = ""

    private var hasCreate = false
    private lateinit var mVideoOptions: GSYVideoOptionBuilder

    private var isPlay: Boolean = false
    private var isPause: Boolean = false

    /**
     * Playback starts only on the first call, because hasCreate is set inside the branch.
     */
    override fun getView(): View {
        if (!hasCreate) {
            mVideo.startPlayLogic()
            hasCreate = true

        }
        return mVideo
    }

    init {
        val primaryColor =
            if (viewArgs is Map<*, *> && viewArgs.get("primaryColor") != null) viewArgs.get("primaryColor")
                .toString() else ""
        // 获取视频标题
        if (viewArgs is Map<*, *>) {
            val title = viewArgs["title"]
            if (title is String) {
                videoTitle = title
            }
        }
        // The title is read before the player exists and is applied later by setTitle in
        // initVideo.
        mVideo = LivingVideoPlayer(activity, videoPlayerType, primaryColor)
        initVideo("")
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initVideo(cover: String) {

        var url: String = if (viewArgs is Map<*, *>) {
            val filePath: String =
                if (viewArgs.get("filePath") != null) viewArgs.get("filePath").toString() else ""
            if (filePath.isNotEmpty()) filePath else viewArgs.get("url").toString()
        } else ""

        mVideo.setId(id)
        // The back button is hidden in this view.
        mVideo.backButton.visibility = View.GONE

        mVideoOptions = GSYVideoOptionBuilder()
        // This view turns on touch gestures and auto-rotation and turns off choosing fullscreen
        // from the video's size.
        mVideoOptions
            .setIsTouchWiget(true)
            .setRotateViewAuto(true)
            .setLockLand(true)
            .setAutoFullWithSize(false)
            .setNeedLockFull(true)
            .setShowFullAnimation(false)
            .setUrl(url)
            .setCacheWithPlay(true)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    channel.invokeMethod("playDidEnd", null)
                }

                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    isPlay = true
                    isPause = false
                }

                override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                    super.onClickStartIcon(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                override fun onClickResume(url: String?, vararg objects: Any?) {
                    super.onClickResume(url, *objects)
                    isPlay = true
                    isPause = false
                    channel.invokeMethod("playing", null)
                }

                override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickResumeFullscreen(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                    super.onClickStartThumb(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                override fun onClickStop(url: String?, vararg objects: Any?) {
                    super.onClickStop(url, *objects)

                    isPlay = false
                    isPause = true
                }

                // This callback undoes what the fullscreen button listener did: it hides the top
                // container and the title and syncs the mute state again.
                override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                    super.onQuitFullscreen(url, *objects)
                    
                    // 退出全屏时隐藏顶部容器
                    mVideo.topContainer.visibility = View.INVISIBLE

                    // 隐藏标题栏
                    mVideo.titleTextView.visibility = View.INVISIBLE

                    // 同步静音状态
                    mVideo.syncMuteStatus()
                    
                    // 切换控件显示，并在 400 毫秒后再触发一次点击
                    mVideo.onClickUiToggle()
                    // The extra tap is posted on the view, so it runs about 400 ms after the UI
                    // toggle.
                    mVideo.postDelayed({ mVideo.onTap() }, 400)
                    
                }
            })
            .build(mVideo)

        // 配置全屏按钮
        mVideo.fullscreenButton.setOnClickListener {
            mVideo.startWindowFullscreen(activity, true, true)
            
            // 进入全屏时显示顶部容器
            mVideo.topContainer.visibility = View.VISIBLE

            // 显示标题栏
            mVideo.titleTextView.visibility = View.VISIBLE
            
            // 同步静音状态
            mVideo.syncMuteStatus()
        }

        // 设置标题
        mVideo.setTitle(videoTitle)

        // The live view also handles "play", "tap", "doubleTap", "fullScreen" and
        // "updateLiveStateText"; unmatched method names are answered as not implemented.
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "resume" -> {
                    // Unlike the other handlers, "resume" answers "video resume".
                    mVideo.currentPlayer.onVideoResume(false)
                    isPause = false
                    result.success("video resume")
                }

                "pause" -> {
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    result.success("video stop")
                }

                "play" -> {
                    // "play" follows the resume-or-restart rule: if the view is paused it resumes,
                    // otherwise startPlayLogic starts playback again.
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false)
                        isPause = false
                    } else {
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
                }

                "tap" -> {
                    mVideo.onTap()
                    result.success(true)
                }

                "doubleTap" -> {
                    mVideo.onDoubleTap()
                    result.success(true)
                }

                "stop" -> {
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    result.success("video stop")
                }

                "replay" -> {
                    mVideo.startPlayLogic()
                    result.success(true)
                }

                "mute" -> {
                    // Mute is set on the manager found by this player's key, not on the global
                    // GSYVideoManager.
                    CustomManager.getCustomManager(mVideo.key).setNeedMute(true)
                    result.success(true)
                }

                "exitFullScreen" -> {
                    // Dart receives the boolean returned for leaving fullscreen through this
                    // player's keyed manager.
                    result.success(CustomManager.backFromWindowFull(activity, mVideo.key))
                }

                "fullScreen" -> {
                    mVideo.startWindowFullscreen(activity, true, true)
                    result.success(true)
                }
                
                "updateLiveStateText" -> {
                    // A null argument is passed on as null; any other argument is passed as its
                    // toString.
                    mVideo.updateLiveStateText(call.arguments?.toString())
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        }

        // The listener is registered last, once the player and channel handler are set up.
        mVideo.mOnBottomBarVisibleListener = this
    }


    override fun dispose() {
        channel.setMethodCallHandler(null)
        try {
            // 停止所有视频并移除管理器中的引用
            CustomManager.stopAll()
            // The player is released before its key is removed from CustomManager; any exception
            // in this block is swallowed.
            mVideo.release()
            CustomManager.removeManager(mVideo.key)
        } catch (e: Exception) {
        }
    }
    /**
     * The visible flag is sent to Dart as the argument of "controlViewAppeared".
     */
    override fun onVisible(visible: Boolean) {
        channel.invokeMethod("controlViewAppeared", visible)
    }

}
