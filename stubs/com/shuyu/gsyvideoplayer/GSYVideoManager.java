// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.GSYVideoManager): the manager players share by
// default, and the fullscreen frame it shows them in.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;

public class GSYVideoManager extends GSYVideoBaseManager {
  /**
   * Id of the frame over the activity's content that holds a fullscreen player: above the ids
   * View.generateViewId gives and in no resource type aapt makes.
   */
  public static final int FULLSCREEN_ID = 0x7fff0001;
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
