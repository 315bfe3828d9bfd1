// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.GSYVideoBaseManager): plays one url at a time
// on an android.media.MediaPlayer for the player it is given.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.ViewGroup;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public abstract class GSYVideoBaseManager implements GSYVideoViewBridge {
  /** The context it plays with: urls are opened through it once given. */
  protected Context context;
  private MediaPlayer mediaPlayer;
  private boolean prepared;
  private boolean needMute;
  private Surface surface;
  private Listener listener;
  private Listener lastListener;

  /** Where players are shown over the activity. */
  public static ViewGroup contentOf(Context context) {
    return ((Activity) context).findViewById(android.R.id.content);
  }

  /**
   * The library's prepare also takes headers, looping, speed and cache settings; this stub has
   * none of them.
   */
  @Override
  public void prepare(String url, Listener listener) {
    release();
    this.listener = listener;
    lastListener = null;
    MediaPlayer player = new MediaPlayer();
    mediaPlayer = player;
    player.setOnPreparedListener(mp -> {
      prepared = true;
      this.listener.onPrepared();
    });
    player.setOnCompletionListener(mp -> this.listener.onAutoCompletion());
    // The library passes the error's what and extra codes on to its listener; this stub drops
    // them. Returning true keeps MediaPlayer from then calling the completion listener.
    player.setOnErrorListener((mp, what, extra) -> {
      this.listener.onError();
      return true;
    });
    try {
      if (context != null) {
        player.setDataSource(context, Uri.parse(url));
      } else {
        player.setDataSource(url);
      }
      if (surface != null) {
        player.setSurface(surface);
      }
      setNeedMute(needMute);
      player.prepareAsync();
    } catch (Exception e) {
      release();
      listener.onError();
    }
  }

  @Override
  public Listener listener() {
    return listener;
  }

  @Override
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void setLastListener(Listener listener) {
    lastListener = listener;
  }

  /** Brings back the player that went fullscreen in the frame fullId; false if none is shown. */
  public boolean backFromFull(Context context, int fullId) {
    Listener inline = lastListener;
    if (inline == null || contentOf(context).findViewById(fullId) == null) {
      return false;
    }
    lastListener = null;
    inline.onBackFullscreen();
    return true;
  }

  @Override
  public void setDisplay(Surface surface) {
    this.surface = surface;
    if (mediaPlayer != null) {
      mediaPlayer.setSurface(surface);
    }
  }

  public boolean isNeedMute() {
    return needMute;
  }

  public void setNeedMute(boolean needMute) {
    this.needMute = needMute;
    if (mediaPlayer != null) {
      mediaPlayer.setVolume(needMute ? 0 : 1, needMute ? 0 : 1);
    }
  }

  @Override
  public void start() {
    if (prepared) {
      mediaPlayer.start();
    }
  }

  @Override
  public void pause() {
    if (isPlaying()) {
      mediaPlayer.pause();
    }
  }

  /** Stops playback; it takes a new prepare to play again. */
  public void stop() {
    if (prepared) {
      mediaPlayer.stop();
      prepared = false;
    }
  }

  @Override
  public boolean isPlaying() {
    return prepared && mediaPlayer.isPlaying();
  }

  @Override
  public void seekTo(int ms) {
    if (prepared) {
      mediaPlayer.seekTo(ms);
    }
  }

  @Override
  public int getCurrentPosition() {
    return prepared ? mediaPlayer.getCurrentPosition() : 0;
  }

  @Override
  public int getDuration() {
    return prepared ? mediaPlayer.getDuration() : 0;
  }

  @Override
  public int getVideoWidth() {
    return prepared ? mediaPlayer.getVideoWidth() : 0;
  }

  @Override
  public int getVideoHeight() {
    return prepared ? mediaPlayer.getVideoHeight() : 0;
  }

  @Override
  public void release() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
      prepared = false;
    }
  }
}
