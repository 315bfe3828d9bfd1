/*
 * Exposes one platform query to Dart over the "image_browser" method channel. Both registration
 * paths, engine attachment and the legacy registrar, build the channel and hand calls to a fresh
 * plugin instance. That instance answers "getPlatformVersion" with the Android release string and
 * reports any other method as not implemented. No state is kept between calls.
 */
package com.galvovex.image_browser

import android.os.Build
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class ImageBrowserPlugin: FlutterPlugin, MethodCallHandler {


  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "image_browser")
    channel.setMethodCallHandler(ImageBrowserPlugin());
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "getPlatformVersion") {
      // On a device running Android 13 the reply is "Android 13".
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
  }

  companion object {
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "image_browser")
      channel.setMethodCallHandler(ImageBrowserPlugin())
    }
  }
}
