/*
 * Checks that starting MainActivity registers the app's plugins on its Flutter engine and answers
 * their channels. It also checks that the image browser's old-embedding registerWith serves the
 * same channel. The last two tests check that a hybrid web view sends its file chooser through the
 * activity and gets the result back from it. Each test gets a fresh activity from the field
 * initializer, and the page's side of the chooser is played by the shared helper openFileChooser.
 */
package com.example.baomiguan

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.galvovex.image_browser.ImageBrowserPlugin
import com.galvovex.ttsplugin.TtsPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformViewRegistry
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  // The speech plugin keeps its synthesizer in its companion; cleared so this start must make it.
  private val activity = Robolectric.buildActivity(MainActivity::class.java).also { TtsPlugin.mTts = null }.setup().get()
  private val dart = activity.flutterEngine.dartExecutor

  @Test
  fun startRegistersThePluginsAndTheImageBrowserAnswers() {
    // getPlatformVersion answers with the emulated SDK's release, while browse has no handler and
    // comes back not implemented.
    assertEquals("success Android ${Build.VERSION.RELEASE}", dart.dartCall("image_browser", "getPlatformVersion", null).toString())
    assertEquals("not implemented", dart.dartCall("image_browser", "browse", null).toString())
    assertEquals("success Android ${Build.VERSION.RELEASE}", dart.dartCall("ttsplugin", "getPlatformVersion", null).toString())
    // The video plugin's manager channel answers before any player view exists, and reports that
    // nothing is in fullscreen.
    assertEquals("success false", dart.dartCall("fz_video_player_manger", "isFullState", null).toString())
    assertNotNull(TtsPlugin.mTts)
  }

  @Test
  fun oldEmbeddingServesTheSameImageBrowserChannel() {
    val engine = activity.flutterEngine
    // The registrar hands over the engine's own executor and view registry, so the old path
    // registers on the channel the new path already serves; the call must still answer after this
    // second registration.
    ImageBrowserPlugin.registerWith(object : PluginRegistry.Registrar {
      override fun activity(): Activity = activity
      override fun messenger(): BinaryMessenger = engine.dartExecutor
      override fun platformViewRegistry(): PlatformViewRegistry = engine.platformViewsController.registry
    })
    assertEquals("success Android ${Build.VERSION.RELEASE}", dart.dartCall("image_browser", "getPlatformVersion", null).toString())
  }

  /**
   * Creates view 7 through the engine's controller, as Dart would, and opens its chooser as the
   * page would. Each value the page receives is appended to chosen, so its size counts the
   * deliveries.
   */
  private fun openFileChooser(chosen: MutableList<Array<Uri>?>): WebView {
    val webView = activity.flutterEngine.platformViewsController
      .createView(activity, "hybrid-webView", 7, mapOf("url" to "https://example.com/form")).view as WebView
    val params = object : WebChromeClient.FileChooserParams() {
      override fun getMode() = MODE_OPEN
      override fun getAcceptTypes() = arrayOf("image/*")
      override fun isCaptureEnabled() = false
      override fun getTitle() = null
      override fun getFilenameHint() = null
      override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }
    shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { chosen.add(it) }, params)
    return webView
  }

  @Test
  fun hybridWebViewLoadsTheUrlAndHandsTheChosenFileToThePage() {
    val chosen = mutableListOf<Array<Uri>?>()
    val webView = openFileChooser(chosen)
    assertEquals("https://example.com/form", shadowOf(webView).lastLoadedUrl)
    val request = shadowOf(activity).nextStartedActivityForResult
    // 180 is the factory's chooser request code; the activity hands on only results with this
    // code.
    assertEquals(180, request.requestCode)

    val file = Uri.parse("content://media/picture/1")
    // An OK result with a data uri reaches the page as a one-element array, delivered exactly
    // once.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
    assertArrayEquals(arrayOf(file), chosen.single())
  }

  @Test
  fun cancelledChoiceGivesNullAndOtherRequestCodesDoNotReachThePage() {
    val chosen = mutableListOf<Array<Uri>?>()
    openFileChooser(chosen)
    val request = shadowOf(activity).nextStartedActivityForResult

    val other = Intent("other")
    // A result for request code 181, even OK with data, must leave the page's list empty.
    activity.startActivityForResult(other, 181)
    shadowOf(activity).receiveResult(other, Activity.RESULT_OK, Intent().setData(Uri.parse("content://x/1")))
    assertEquals(0, chosen.size)

    // A cancel with no data gives the page null, which still counts as its single delivery.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
    assertNull(chosen.single())
  }
}
