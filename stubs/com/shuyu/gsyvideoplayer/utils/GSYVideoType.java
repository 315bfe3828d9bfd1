// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.GSYVideoType): how every player's render
// view sizes the video in its container.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
  /** The video's own shape, fitted inside. */
  public static final int SCREEN_TYPE_DEFAULT = 0;
  /** A 16:9 frame, fitted inside. */
  public static final int SCREEN_TYPE_16_9 = 1;
  /** The video's own shape, filling the container and cut at its edges. */
  public static final int SCREEN_TYPE_FULL = 2;
  /** Stretched to the container. */
  public static final int SCREEN_MATCH_FULL = 3;

  private static int showType = SCREEN_TYPE_DEFAULT;

  public static void setShowType(int type) {
    showType = type;
  }

  public static int getShowType() {
    return showType;
  }
}
