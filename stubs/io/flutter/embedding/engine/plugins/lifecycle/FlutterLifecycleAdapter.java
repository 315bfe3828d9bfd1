// Stand-in for Flutter's Android embedding
// (io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter).
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class FlutterLifecycleAdapter {
  public static Lifecycle getActivityLifecycle(ActivityPluginBinding activityPluginBinding) {
    // Passed through; Flutter unwraps a hidden reference.
    return activityPluginBinding.getLifecycle();
  }
}
