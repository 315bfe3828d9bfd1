// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack): what a player
// tells its owner, each with the url and (title, player); override what is wanted.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {
  public void onPrepared(String url, Object... objects) {}

  public void onAutoComplete(String url, Object... objects) {}

  public void onClickStartIcon(String url, Object... objects) {}

  public void onClickResume(String url, Object... objects) {}

  public void onClickResumeFullscreen(String url, Object... objects) {}

  public void onClickStartThumb(String url, Object... objects) {}

  public void onClickStop(String url, Object... objects) {}

  public void onQuitFullscreen(String url, Object... objects) {}
}
