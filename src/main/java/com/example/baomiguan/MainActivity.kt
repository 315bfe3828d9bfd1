/*
 * Registers a hybrid web view factory with the Flutter engine under the view type
 * "hybrid-webView", before the superclass configures the engine. It keeps the factory so that
 * activity results from its file chooser can be routed back to it.
 */
package com.example.baomiguan

import android.content.Intent

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.hybrid.HybridWebViewFactory

class MainActivity: FlutterActivity() {
    /**
     * This stays null until configureFlutterEngine runs, so any result that arrives earlier is
     * dropped by the safe call.
     */
    var factory: HybridWebViewFactory? = null
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        factory = HybridWebViewFactory(flutterEngine.dartExecutor.binaryMessenger , this@MainActivity)
        val registry = flutterEngine.platformViewsController.registry
        factory?.let { registry.registerViewFactory("hybrid-webView", it) }
        super.configureFlutterEngine(flutterEngine)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only file chooser results go to the factory; every result still reaches the superclass.
        if (requestCode == HybridWebViewFactory.FILE_CHOOSER_REQUEST) {
            factory?.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
