package io.flutter.plugins.hybrid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates the "hybrid-webView" platform views: a WebView on the creation args' "url" whose file
 * chooser runs through the activity, which hands its result back through onActivityResult.
 */
class HybridWebViewFactory(messenger: BinaryMessenger, private val activity: Activity) :
  PlatformViewFactory(StandardMessageCodec.INSTANCE) {
  // The page that opened the chooser waits on this until the activity result arrives.
  private var filePathCallback: ValueCallback<Array<Uri>>? = null

  override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
    val webView = WebView(context)
    // Lets the loaded page run its scripts.
    webView.settings.javaScriptEnabled = true
    webView.webChromeClient = object : WebChromeClient() {
      override fun onShowFileChooser(
        view: WebView,
        callback: ValueCallback<Array<Uri>>,
        params: FileChooserParams
      ): Boolean {
        // Only one callback is held, so a later chooser replaces one that is still waiting.
        filePathCallback = callback
        // The request code lets MainActivity route the result back to onActivityResult.
        activity.startActivityForResult(Intent.createChooser(params.createIntent(), null), FILE_CHOOSER_REQUEST)
        // Returning true tells the WebView that the chooser is handled and the callback will be
        // answered.
        return true
      }
    }
    (args as? Map<*, *>)?.get("url")?.let { webView.loadUrl(it.toString()) }
    return object : PlatformView {
      override fun getView(): View = webView

      override fun dispose() = webView.destroy()
    }
  }

  /**
   * A result that arrives with no callback waiting is ignored.
   */
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Parsed here rather than by FileChooserParams.parseResult, which needs the WebView provider.
    val uri = data?.data
    // A cancel, or a result with no data, gives the page null.
    filePathCallback?.onReceiveValue(if (resultCode == Activity.RESULT_OK && uri != null) arrayOf(uri) else null)
    // Cleared so that a later result cannot answer the same page twice.
    filePathCallback = null
  }

  companion object {
    // MainActivity forwards only the results of this request code.
    const val FILE_CHOOSER_REQUEST = 180
  }
}
