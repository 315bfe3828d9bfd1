// Stand-in for Flutter's Android embedding (io.flutter.embedding.engine.plugins.PluginRegistry):
// the engine's plugins, attached to the engine when added and to the host activity while it lives.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;
import androidx.lifecycle.Lifecycle;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {
  private final List<FlutterPlugin> plugins = new ArrayList<>();
  private final FlutterPlugin.FlutterPluginBinding pluginBinding;
  private ActivityPluginBinding activityBinding;

  public PluginRegistry(FlutterEngine engine, Context applicationContext) {
    pluginBinding = new FlutterPlugin.FlutterPluginBinding(applicationContext, engine);
  }

  public void add(FlutterPlugin plugin) {
    // A second plugin of the same class is added and attached again; Flutter skips it with a
    // warning.
    plugins.add(plugin);
    plugin.onAttachedToEngine(pluginBinding);
    if (activityBinding != null && plugin instanceof ActivityAware) {
      ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
    }
  }

  public void attachToActivity(Activity activity, Lifecycle lifecycle) {
    // No detach of a previous activity first, unlike Flutter.
    activityBinding = new ActivityPluginBinding(activity, lifecycle);
    for (FlutterPlugin plugin : plugins) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
      }
    }
  }

  public void detachFromActivity() {
    activityBinding = null;
    for (FlutterPlugin plugin : plugins) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onDetachedFromActivity();
      }
    }
  }
}
