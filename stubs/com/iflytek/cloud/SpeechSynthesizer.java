// Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud.SpeechSynthesizer): no cloud and no
// sound; it "speaks" on the main looper for a time that grows with the text, telling its listener
// as a device would.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
  static final long MS_PER_CHAR = 200;
  /** What startSpeaking returns while an utterance is still going on. */
  static final int BUSY = 1;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Map<String, String> params = new HashMap<>();
  private SynthesizerListener listener;
  private boolean begun;
  private boolean paused;
  private long left;
  private long since;

  private final Runnable begin = () -> {
    begun = true;
    listener.onSpeakBegin();
  };

  private final Runnable end = () -> {
    SynthesizerListener done = listener;
    stopSpeaking();
    done.onCompleted(null);
  };

  /** Needs the utility, as the SDK does; null without it. */
  public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
    if (SpeechUtility.getUtility() == null) {
      return null;
    }
    SpeechSynthesizer synthesizer = new SpeechSynthesizer();
    synthesizer.handler.post(() -> initListener.onInit(0));
    return synthesizer;
  }

  /** "params" with null clears every parameter. */
  public boolean setParameter(String key, String value) {
    if (key.equals("params") && value == null) {
      params.clear();
    } else {
      params.put(key, value);
    }
    return true;
  }

  public String getParameter(String key) {
    return params.get(key);
  }

  /** True from startSpeaking until the utterance ends or is stopped, paused or not. */
  public boolean isSpeaking() {
    return listener != null;
  }

  public int startSpeaking(String text, SynthesizerListener synthesizerListener) {
    if (listener != null) {
      return BUSY;
    }
    listener = synthesizerListener;
    left = MS_PER_CHAR * text.length();
    since = SystemClock.uptimeMillis();
    handler.post(begin);
    handler.postDelayed(end, left);
    return 0;
  }

  public void pauseSpeaking() {
    if (!begun || paused) {
      return;
    }
    paused = true;
    handler.removeCallbacks(end);
    left -= SystemClock.uptimeMillis() - since;
    handler.post(listener::onSpeakPaused);
  }

  public void resumeSpeaking() {
    if (!paused) {
      return;
    }
    paused = false;
    since = SystemClock.uptimeMillis();
    handler.post(listener::onSpeakResumed);
    handler.postDelayed(end, left);
  }

  /** Ends the utterance with no callback. */
  public void stopSpeaking() {
    handler.removeCallbacks(begin);
    handler.removeCallbacks(end);
    listener = null;
    begun = false;
    paused = false;
  }
}
