// Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud.SpeechUtility): the SDK's set-up, which
// a synthesizer needs; it checks no app id.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
  private static SpeechUtility utility;

  public static SpeechUtility createUtility(Context context, String params) {
    utility = new SpeechUtility();
    return utility;
  }

  public static SpeechUtility getUtility() {
    return utility;
  }
}
