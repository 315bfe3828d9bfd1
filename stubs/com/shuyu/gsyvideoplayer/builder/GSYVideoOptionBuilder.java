// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder): gathers a
// player's options and hands them to it.
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoOptionBuilder {
  private boolean isTouchWiget = true;
  private boolean needLockFull;
  private String url;
  private GSYSampleCallBack callBack;

  public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
    this.isTouchWiget = isTouchWiget;
    return this;
  }

  public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
    this.needLockFull = needLockFull;
    return this;
  }

  public GSYVideoOptionBuilder setUrl(String url) {
    this.url = url;
    return this;
  }

  public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
    this.callBack = callBack;
    return this;
  }

  // No sensor turns the screen, no animation runs and nothing is cached here: these options chain only.
  public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
    return this;
  }

  public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
    return this;
  }

  public GSYVideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) {
    return this;
  }

  public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
    return this;
  }

  public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
    return this;
  }

  /**
   * The library's build also applies the title, headers, cache and many view options; this stub
   * hands the player only these four values.
   */
  public void build(GSYBaseVideoPlayer player) {
    player.setUp(url, callBack, needLockFull, isTouchWiget);
  }
}
