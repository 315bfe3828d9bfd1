/*
 * Embeds a full-screen video player in a Flutter screen as a platform view and connects it to Dart
 * through one MethodChannel. Construction reads the color and the media source from the creation
 * map, builds the player and applies a GSY option set whose callback sends "playDidEnd" and
 * "playing" back to Dart. Playback starts the first time Flutter asks for the view, and channel
 * calls then drive it. The isPause flag is written by both the callback and the call handler, and
 * "start" reads it to choose between resuming and starting over.
 */
package com.example.fz_video_player_plugin.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver

import com.example.fz_video_player_plugin.player.FullScreenVideoPlayer
import com.example.fz_video_player_plugin.player.OnCloseTapListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * viewArgs is only read when it is a Map; any other value gives an empty color and an empty URL.
 */
class FzFullVideoView(
    private val id: Int,
    private val viewArgs: Any,
    private val channel: MethodChannel,
    private val activity: Activity
) : PlatformView, DefaultLifecycleObserver, OnCloseTapListener {

    private var mVideo: FullScreenVideoPlayer
    /**
     * getView may be called more than once, and this flag makes only the first call start
     * playback.
     */
    private var hasCreate = false
    private lateinit var mVideoOptions: GSYVideoOptionBuilder

    private var isPlay: Boolean = false
    private var isPause: Boolean = false

    override fun getView(): View {
        if (!hasCreate) {
            mVideo.startPlayLogic()
        }
        hasCreate = true
        return mVideo
    }

    init {

        // A missing key or a non-map argument gives ""; any other value is converted with
        // toString.
        val primaryColor = if (viewArgs is Map<*,*> && viewArgs.get("primaryColor") != null) viewArgs.get("primaryColor").toString() else ""
        mVideo = FullScreenVideoPlayer(activity, primaryColor)
        initVideo("")
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initVideo(cover: String) {

        // A non-empty filePath wins over url, so {filePath: "/a.mp4", url: "x"} plays "/a.mp4"; if
        // url is absent, Kotlin's toString on null yields the text "null".
        var url:String = if (viewArgs is Map<*,*>) {
            val filePath: String = if (viewArgs.get("filePath") != null) viewArgs.get("filePath").toString() else ""
            if (filePath.isNotEmpty()) filePath else viewArgs.get("url").toString()
        } else ""

        mVideo.setId(id)
        // build(mVideo) at the end of the chain applies these settings and the callback to the
        // player; touch gestures and auto-rotation are turned off for this view.
        mVideoOptions = GSYVideoOptionBuilder()
        mVideoOptions
            .setIsTouchWiget(false)
            .setRotateViewAuto(false)
            .setLockLand(true)
            .setAutoFullWithSize(true)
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
            })
            .build(mVideo)

        // Without this assignment the player has no listener for its close tap, and onCloseTap
        // never sends "close".
        mVideo.mOnCloseTapListener = this

        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "resume" -> {
                    mVideo.currentPlayer.onVideoResume(false)
                    isPause = false
                    result.success("video stop")
                }
                "pause" -> {
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    result.success("video stop")
                }
                "start" -> {
                    // When isPause is true, "start" resumes from the current position; otherwise
                    // it calls startPlayLogic, which starts playback again.
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false)
                        isPause = false
                    }else {
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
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
                    GSYVideoManager.instance().setNeedMute(true)
                    result.success(true)
                }
                "exitFullScreen" -> {
                    // Dart receives the boolean returned by backFromWindowFull.
                    result.success(GSYVideoManager.backFromWindowFull(activity))
                }
                else -> result.notImplemented()
            }
        }
    }


    override fun dispose() {
        // The handler is cleared before the player is released, so later Dart calls do not reach
        // this view.
        channel.setMethodCallHandler(null)
        // Any exception while stopping or releasing is swallowed, so dispose never throws back
        // into Flutter.
        try {
            if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().stop()
            }
            mVideo.currentPlayer.release()
        } catch (e: Exception) {
        }
    }

    override fun onCloseTap() {
        channel.invokeMethod("close", null)
    }

}
