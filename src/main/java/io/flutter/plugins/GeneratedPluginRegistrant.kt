package io.flutter.plugins

import com.example.fz_video_player_plugin.FzVideoPlayerPlugin
import com.galvovex.image_browser.ImageBrowserPlugin
import com.galvovex.ttsplugin.TtsPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's plugin registrant, which FlutterActivity.configureFlutterEngine calls: it adds every
 * plugin of the app to the engine.
 */
object GeneratedPluginRegistrant {
  @JvmStatic
  fun registerWith(flutterEngine: FlutterEngine) {
    // Plugins attach in this order; MainActivityTest checks that each one's channel answers after
    // start.
    flutterEngine.plugins.add(ImageBrowserPlugin())
    flutterEngine.plugins.add(FzVideoPlayerPlugin())
    flutterEngine.plugins.add(TtsPlugin())
  }
}
