/*
 * Extends the GSY standard player so that each instance uses a CustomManager looked up by its own
 * key and renders through a CustomRenderView. The key joins CustomManager.TAG, the play position
 * and the play tag. Getting the manager, returning from fullscreen and releasing videos all build
 * the same key. The position and tag should therefore be set first; otherwise errors are logged
 * but a key is still returned. setScaleMode writes the static GSYVideoType show type rather than a
 * per-instance setting.
 */
package com.example.fz_video_player_plugin.player

import android.content.Context
import android.text.TextUtils

import com.example.fz_video_player_plugin.R
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.custom.CustomRenderView
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class NormalVideoPlayer(
        context: Context
) : StandardGSYVideoPlayer(context) {

    init {
        // IjkPlayerManager.setLogLevel is static, so creating any instance silences IJK logging
        // for the whole process.
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)
    }

    fun setScaleMode(scaleMode: Int) {
        // Codes outside 0 to 3 leave the current show type unchanged; for example, 2 selects
        // SCREEN_TYPE_FULL.
        when(scaleMode) {
            0 -> GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
            1 -> GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_16_9)
            2 -> GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL)
            3 -> GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL)
        }
    }

     override fun getLayoutId(): Int {
        return R.layout.nomal_video_layout_standard
    }

    override fun init(context: Context?) {
        super.init(context)
    }

    override fun addTextureView() {
        mTextureView = CustomRenderView()
        // The render view is attached to the texture container using this player's current
        // rotation, effect filter, matrix, renderer and mode fields.
        mTextureView.addView(context, mTextureViewContainer, mRotate, this, this, mEffectFilter, mMatrixGL, mRenderer, mMode)
    }

    override fun getGSYVideoManager(): GSYVideoViewBridge {
        // The keyed manager is given the application context rather than the view's context, then
        // looked up again by the same key and returned.
        CustomManager.getCustomManager(key).initContext(context.applicationContext)
        return CustomManager.getCustomManager(key)
    }

    override fun backFromFull(context: Context?): Boolean {
        // Uses the same key as getGSYVideoManager, so fullscreen return acts on the manager keyed
        // like this player.
        return CustomManager.backFromWindowFull(context, key)
    }

    override fun releaseVideos() {
        CustomManager.releaseAllVideos(key)
    }

    override fun getFullId(): Int {
        return CustomManager.FULLSCREEN_ID
    }

    val key: String
        get() {
            // -22 is the player's initial play position, meaning it was never set
            if (mPlayPosition == -22) {
                Debuger.printfError(javaClass.simpleName + " used getKey() ******* PlayPosition never set. ********")
            }
            if (TextUtils.isEmpty(mPlayTag)) {
                Debuger.printfError(javaClass.simpleName + " used getKey() ******* PlayTag never set. ********")
            }
            // Example: position 3 and tag "list" give CustomManager.TAG followed by "3list"; the
            // -22 default still produces a key and is only logged.
            return CustomManager.TAG + mPlayPosition + mPlayTag
        }

}
