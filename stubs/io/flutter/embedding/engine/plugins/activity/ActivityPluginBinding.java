// Stand-in for Flutter's Android embedding
// (io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import androidx.lifecycle.Lifecycle;

public class ActivityPluginBinding {
  private final Activity activity;
  private final Lifecycle lifecycle;

  public ActivityPluginBinding(Activity activity, Lifecycle lifecycle) {
    this.activity = activity;
    this.lifecycle = lifecycle;
  }

  public Activity getActivity() {
    return activity;
  }

  /**
   * Typed Lifecycle here; Flutter's returns an opaque Object.
   */
  public Lifecycle getLifecycle() {
    return lifecycle;
  }
}
