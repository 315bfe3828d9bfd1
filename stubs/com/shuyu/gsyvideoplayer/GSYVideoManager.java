// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.GSYVideoManager): the manager players share by
// default, and the fullscreen frame it shows them in.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class GSYVideoManager extends GSYVideoBaseManager {
  /** Id of the frame over the activity's content that holds a fullscreen player. */
  public static final int FULLSCREEN_ID = View.generateViewId();
  private static GSYVideoManager manager;

  public static synchronized GSYVideoManager instance() {
    if (manager == null) {
      manager = new GSYVideoManager();
    }
    return manager;
  }

  public static boolean isFullState(Activity activity) {
    return contentOf(activity).findViewById(FULLSCREEN_ID) != null;
  }

  public static boolean backFromWindowFull(Context context) {
    return instance().backFromFull(context, FULLSCREEN_ID);
  }
}
