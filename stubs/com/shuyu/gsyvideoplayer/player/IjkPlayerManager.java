// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.player.IjkPlayerManager): the IJK player's
// settings. MediaPlayer, which plays here, has no log level, so the level is only kept.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
  private static int logLevel;

  public static void setLogLevel(int level) {
    logLevel = level;
  }
}
