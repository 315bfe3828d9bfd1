// Stand-in for Flutter's Android embedding (io.flutter.plugin.platform.PlatformViewsController).
// Its Dart side, for the tests and the start example: createView makes a view of a registered type
// and shows it in the activity's content, as Flutter does for an embedded Android view; disposeView
// takes it out and disposes it, as Flutter does when Dart removes the widget.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.view.ViewGroup;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
  private final PlatformViewRegistry registry = new PlatformViewRegistry();
  private final Map<Integer, PlatformView> views = new HashMap<>();

  public PlatformViewRegistry getRegistry() {
    return registry;
  }

  public PlatformView createView(Activity activity, String viewType, int viewId, Object args) {
    PlatformViewFactory factory = registry.factories.get(viewType);
    if (factory == null) {
      throw new IllegalStateException("No factory registered for view type " + viewType);
    }
    PlatformView view = factory.create(activity, viewId, args);
    ViewGroup content = activity.findViewById(android.R.id.content);
    content.addView(view.getView());
    // A reused viewId replaces the earlier view; the real controller refuses it.
    views.put(viewId, view);
    return view;
  }

  public void disposeView(int viewId) {
    PlatformView view = views.remove(viewId);
    ViewGroup parent = (ViewGroup) view.getView().getParent();
    if (parent != null) {
      parent.removeView(view.getView());
    }
    view.dispose();
  }
}
