// Stand-in for Flutter's Android embedding (io.flutter.embedding.engine.FlutterEngine): holds the
// Dart side's messenger, the platform views and the plugins; it runs no Dart code.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final PlatformViewsController platformViewsController = new PlatformViewsController();
  private final PluginRegistry plugins;

  public FlutterEngine(Context context) {
    // Unlike the real engine, this constructor loads no native library.
    plugins = new PluginRegistry(this, context.getApplicationContext());
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public PlatformViewsController getPlatformViewsController() {
    return platformViewsController;
  }

  public PluginRegistry getPlugins() {
    return plugins;
  }
}
