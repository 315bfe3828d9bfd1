// Stand-in for Flutter's Android embedding (io.flutter.plugin.common.PluginRegistry): the old
// embedding's Registrar, which that host hands to a plugin's registerWith.
package io.flutter.plugin.common;

import android.app.Activity;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
  interface Registrar {
    Activity activity();

    BinaryMessenger messenger();

    PlatformViewRegistry platformViewRegistry();
  }
}
