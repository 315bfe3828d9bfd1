/*
 * Embeds a NormalVideoPlayer in Flutter as a platform view and links it to Dart through one
 * MethodChannel. During construction the first init block creates the player, and the second
 * applies scaleMode and calls initVideo. initVideo configures the player from the view args,
 * installs the playback callbacks and registers the command handler. getView starts playback the
 * first time it is called. Dart commands drive the player, and player events go back as playDidEnd
 * and playing. The isPause flag is shared by the callbacks and the handler to decide whether play
 * should resume or restart.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.player.NormalVideoPlayer
import com.example.fz_video_player_plugin.player.OnBottomBarVisibleListener
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * viewArgs is only read when it is a Map. With any other type the url stays empty and the scale
 * mode is left unchanged.
 */
class FzNormalVideoView(
    id: Int,
    private val viewArgs: Any,
    private val channel: MethodChannel,
    private val activity: Activity
) : PlatformView, DefaultLifecycleObserver, OnBottomBarVisibleListener {
    private val id:Int
    /**
     * Guards getView so that startPlayLogic runs on the first call only. Later calls just return
     * the same player view.
     */
    private var hasCreate = false
    private val mVideo: NormalVideoPlayer
    private lateinit var mVideoOptions: GSYVideoOptionBuilder
    /**
     * Set by pause, stop and the stop-click callback, and cleared by resume and prepare. The play
     * command reads it to choose between resuming and starting over.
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

    /**
     * filePath takes priority over url. For example, args that hold both a filePath and a url play
     * the filePath, and url is read only when filePath is absent or stringifies to empty.
     */
    private fun initVideo(cover: String?) {
        var url = ""
        if (viewArgs is Map<*, *>) {
            if (viewArgs["filePath"] !== null) {
                url = viewArgs["filePath"].toString()
            }
            if (url.isEmpty()) {
                url = viewArgs["url"].toString()
            }
        }
        // Gives the player view the platform-view id passed to the constructor.
        mVideo.id = id
        mVideoOptions = GSYVideoOptionBuilder()
        mVideoOptions.setIsTouchWiget(true)
            .setRotateViewAuto(false) // 自动旋转
            .setLockLand(true)  // 横屏锁定
            .setAutoFullWithSize(false) // 如果视频宽高比为16:9 那么视频将进入全屏时将以全屏显示。4:3显示
            .setNeedLockFull(true) // 横屏的时候 启用全屏锁定功能
            .setShowFullAnimation(false) // 是否启用加载全屏的动画
            .setUrl(url) //  视频地址
            .setCacheWithPlay(true) // 开启边播边缓存
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onAutoComplete(url: String?, vararg objects: Any) {
                    super.onAutoComplete(url, *objects)
                    // Fires when the player reports that the video has finished on its own, so
                    // Dart can react to the end.
                    channel.invokeMethod("playDidEnd", null)
                }

                override fun onPrepared(url: String?, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    isPlay = true
                    isPause = false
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
            })
            .build(mVideo)

        // Every recognised command answers through result. Any other method name gets
        // notImplemented.
        channel.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                when (call.method) {
                    "play" -> {
                        // Example: after pause, isPause is true, so play resumes at the paused
                        // position and clears the flag. On a fresh view the flag is false, so play
                        // goes through startPlayLogic.
                        if (isPause) {
                            mVideo.getCurrentPlayer().onVideoResume(false)
                            isPause = false
                        } else {
                            mVideo.startPlayLogic()
                        }
                        result.success("video start")
                    }

                    "pause" -> {
                        mVideo.getCurrentPlayer().onVideoPause()
                        isPause = true
                        result.success("video stop")
                    }

                    "resume" -> {
                        mVideo.getCurrentPlayer().onVideoResume(false)
                        isPause = false
                        result.success("video resume")
                    }

                    "replay" -> {
                        mVideo.startPlayLogic()
                        result.success(true)
                    }

                    "mute" -> {
                        // Mute goes through the manager looked up by this player's key rather than
                        // a single shared one.
                        CustomManager.getCustomManager(mVideo.key).setNeedMute(true)
                        result.success(true)
                    }

                    "fullScreen" -> {
                        mVideo.startWindowFullscreen(activity, true, true)
                        result.success(true)
                    }

                    "exitFullScreen" -> {
                        // The value returned by backFromWindowFull is passed straight back to
                        // Dart.
                        result.success(CustomManager.backFromWindowFull(activity, mVideo.key))
                    }

                    "stop" -> {
                        // Does the same as pause. The player is paused, not released, so a later
                        // play resumes it.
                        mVideo.getCurrentPlayer().onVideoPause()
                        isPause = true
                        result.success("video stop")
                    }
                    else -> result.notImplemented()
                }
            }

        })
    }

    override fun dispose() {
        // The handler is detached first so that no Dart command reaches the player while it is
        // being released.
        channel.setMethodCallHandler(null)
        try {
            // Teardown stops playback, releases the player, then removes the manager entry for its
            // key. Any exception along the way is caught, so dispose still returns.
            CustomManager.stopAll()
            mVideo.release()
            CustomManager.removeManager(mVideo.key)
        } catch (e: Exception) {
        }
    }

    /**
     * Init blocks run in declaration order, so the player has to be created here before the next
     * block applies scaleMode and calls initVideo.
     */
    init {
        mVideo = NormalVideoPlayer(activity)
        this@FzNormalVideoView.id = id
    }

    init {
        if (viewArgs is Map<*, *>) {
            val scaleMode = viewArgs["scaleMode"]
            // scaleMode is applied only when it arrives as an Int. Any other type is ignored.
            if (scaleMode is Int) {
                mVideo.setScaleMode(scaleMode)
            }
        }
        initVideo("")

    }

    override fun onVisible(visible: Boolean) {
        // Forwards the bottom bar's visibility to Dart as a boolean argument.
        channel.invokeMethod("controlViewAppeared", visible)
    }
}
