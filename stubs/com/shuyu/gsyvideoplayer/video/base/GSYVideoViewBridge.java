// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge): the manager a
// player plays through.
package com.shuyu.gsyvideoplayer.video.base;

import android.view.Surface;

public interface GSYVideoViewBridge {
  /** The player a manager plays for. */
  interface Listener {
    void onPrepared();

    void onAutoCompletion();

    void onError();

    void onBackFullscreen();
  }

  /** Opens the url for the listener, which hears onPrepared once it can start, or onError. */
  void prepare(String url, Listener listener);

  Listener listener();

  void setListener(Listener listener);

  /** The inline player a fullscreen one took over from, brought back by a back from fullscreen. */
  void setLastListener(Listener listener);

  void setDisplay(Surface surface);

  void start();

  void pause();

  boolean isPlaying();

  void seekTo(int ms);

  int getCurrentPosition();

  int getDuration();

  int getVideoWidth();

  int getVideoHeight();

  void release();
}
