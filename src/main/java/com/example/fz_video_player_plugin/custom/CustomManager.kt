package com.example.fz_video_player_plugin.custom

import android.content.Context

import com.shuyu.gsyvideoplayer.GSYVideoBaseManager
import com.shuyu.gsyvideoplayer.GSYVideoManager

/**
 * A player manager of its own for each key, so players that are not GSYVideoManager's can play side
 * by side.
 */
class CustomManager : GSYVideoBaseManager() {

    /**
     * getCustomManager does not set the context; callers set it here.
     */
    fun initContext(context: Context) {
        this.context = context
    }

    companion object {
        const val TAG = "CustomManager"

        // The same frame id as GSYVideoManager's, so isFullState also sees these players in fullscreen.
        val FULLSCREEN_ID = GSYVideoManager.FULLSCREEN_ID

        /**
         * One manager per key. removeManager only drops the entry and does not release the
         * manager.
         */
        private val managers = HashMap<String, CustomManager>()

        // Only the managers onPauseAll paused are started again by onResumeAll.
        private val pausedManagers = ArrayList<CustomManager>()

        fun instance(): Map<String, CustomManager> {
            return managers
        }

        /**
         * The first request for a key creates its manager.
         */
        fun getCustomManager(key: String): CustomManager {
            return managers.getOrPut(key) { CustomManager() }
        }

        fun removeManager(key: String) {
            managers.remove(key)
        }

        /**
         * Only the managers that are playing at this moment are recorded.
         */
        fun onPauseAll() {
            for (manager in managers.values) {
                if (manager.isPlaying) {
                    manager.pause()
                    pausedManagers.add(manager)
                }
            }
        }

        /**
         * The list is cleared, so a second onResumeAll starts nothing.
         */
        fun onResumeAll() {
            pausedManagers.forEach { it.start() }
            pausedManagers.clear()
        }

        fun stopAll() {
            managers.values.forEach { it.stop() }
        }

        fun releaseAllVideos(key: String) {
            managers[key]?.release()
        }

        /**
         * If no manager exists for the key, one is created.
         */
        fun backFromWindowFull(context: Context?, key: String): Boolean {
            return getCustomManager(key).backFromFull(context, FULLSCREEN_ID)
        }
    }
}
