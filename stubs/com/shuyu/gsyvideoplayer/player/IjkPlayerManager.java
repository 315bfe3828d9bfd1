// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.player.IjkPlayerManager): the IJK player's
// settings. MediaPlayer, which plays here, has no log level to set.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
  public static void setLogLevel(int level) {}
}
