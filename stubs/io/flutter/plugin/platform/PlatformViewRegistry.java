// Stand-in for Flutter's Android embedding (io.flutter.plugin.platform.PlatformViewRegistry).
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
  final Map<String, PlatformViewFactory> factories = new HashMap<>();

  public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
    // Duplicate replaces it; Flutter keeps the first.
    return factories.put(viewTypeId, factory) == null;
  }
}
