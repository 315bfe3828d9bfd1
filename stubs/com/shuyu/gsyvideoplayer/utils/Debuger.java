// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.Debuger): the library's error log.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
  public static void printfError(String message) {
    Log.e("GSYVideoPlayer", message);
  }
}
