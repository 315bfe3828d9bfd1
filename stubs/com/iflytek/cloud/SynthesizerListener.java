// Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud.SynthesizerListener).
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
  void onEvent(int eventType, int arg1, int arg2, Bundle obj);

  void onSpeakBegin();

  void onBufferProgress(int percent, int beginPos, int endPos, String info);

  void onSpeakPaused();

  void onSpeakProgress(int percent, int beginPos, int endPos);

  void onSpeakResumed();

  void onCompleted(SpeechError error);
}
