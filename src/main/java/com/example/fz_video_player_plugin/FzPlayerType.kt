/*
 * Lists the player kinds and maps the integer codes sent from Dart onto them.
 */
package com.example.fz_video_player_plugin

enum class FzPlayerType {
  /**
   * 普通视频播放
   */
  NORMAL,

  /**
   * 长视频
   */
  VIDEO,

  /**
   * 列表视频
   */
  LIST_VIDEO,

  /**
   * 直播
   */
  LIVE,

  /**
   * 直播回放
   */
  LIVE_PLAYBACK,

  /**
   * 全屏幕长视频
   */
  FULLSCREEN_VIDEO;

  companion object {

    /**
     * Codes 0 to 5 follow declaration order. Any other value, such as -1 or 6, falls back to
     * VIDEO, not NORMAL.
     */
    fun getFzPlayerType(value: Int): FzPlayerType {
      return when (value) {
        0 -> {
          NORMAL
        }
        1 -> {
          VIDEO
        }
        2 -> {
          LIST_VIDEO
        }
        3 -> {
          LIVE
        }
        4 -> {
          LIVE_PLAYBACK
        }
        5 -> {
          FULLSCREEN_VIDEO
        }
        else -> {
          VIDEO
        }
      }
    }
  }
}
