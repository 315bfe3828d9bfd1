/*
 * Checks the speech plugin on its "ttsplugin" channel under Robolectric. Each test starts a fresh
 * MainActivity with no synthesizer left over, sends calls with an optional text map, and drains or
 * advances the main looper to see when replies and the completion call to Dart arrive. ttsPlay
 * stays unanswered until speech begins, and the end of speech comes later as a separate call with
 * null args. The last test repeats this through the old embedding on a bare Activity.
 */
package com.galvovex.ttsplugin

import android.app.Activity
import android.os.Build
import android.os.Looper
import com.example.baomiguan.MainActivity
import com.iflytek.cloud.SpeechUtility
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TtsPluginTest {
  private lateinit var dart: DartExecutor
  /**
   * This is the exact text that callsToDart records when speech ends.
   */
  private val complete = "ttsplugin ttsComplete null"

  @Before
  fun start() {
    // TtsPlugin's state outlives a test: drop the last test's synthesizer so each test sees its own.
    TtsPlugin.mTts = null
    dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor
  }

  private fun call(method: String, text: String? = null) =
    dart.dartCall("ttsplugin", method, text?.let { mapOf("text" to it) })

  /**
   * With no argument, idle runs only the tasks that are already due; with an argument, it advances
   * the clock that many seconds.
   */
  private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

  @Test
  fun attachingSetsUpTheCloudSynthesizer() {
    assertNotNull(SpeechUtility.getUtility())
    // The synthesizer's parameters are read back as strings and must match what attaching set.
    val keys = listOf("engine_type", "voice_name", "speed", "pitch", "volume", "stream_type", "request_audio_focus")
    assertEquals(listOf("cloud", "xiaoyan", "50", "50", "50", "3", "false"), keys.map { TtsPlugin.mTts!!.getParameter(it) })
  }

  @Test
  fun playAnswersWhenSpeechBeginsAndTellsDartItsEnd() {
    // The reply stays "no answer" until the looper runs the task where speech begins.
    val play = call("ttsPlay", "你好")
    assertEquals("no answer", "$play")
    idle()
    assertEquals("success onSpeakBegin", "$play")
    // Speech has begun but not ended, so nothing has been sent to Dart; ten seconds later exactly
    // one completion has been sent.
    assertEquals(listOf<String>(), dart.callsToDart)
    idle(10)
    assertEquals(listOf(complete), dart.callsToDart)
  }

  @Test
  fun pauseResumeStopAnswerTrueAndLeaveThePlayAnsweredOnce() {
    // Pausing holds back the completion and resuming lets it through. The first play's reply stays
    // onSpeakBegin. A second play that is stopped adds no further completion.
    val play = call("ttsPlay", "你好")
    idle()
    assertEquals("success true", "${call("ttsPause")}")
    idle(10)
    assertEquals(listOf<String>(), dart.callsToDart)
    assertEquals("success true", "${call("ttsResume")}")
    idle(10)
    assertEquals("success onSpeakBegin", "$play")
    assertEquals(listOf(complete), dart.callsToDart)
    call("ttsPlay", "再见")
    idle()
    assertEquals("success true", "${call("ttsStop")}")
    idle(10)
    assertEquals(listOf(complete), dart.callsToDart)
    assertEquals("success Android ${Build.VERSION.RELEASE}", "${call("getPlatformVersion")}")
    assertEquals("not implemented", "${call("ttsSpeak")}")
  }

  @Test
  fun playWithoutTextOrSynthesizerIsAnErrorAndANewPlayStopsTheOldOne() {
    // Without a text map ttsPlay fails with the noText code.
    assertEquals("error noText ttsPlay needs a text", "${call("ttsPlay")}")
    call("ttsPlay", "你好")
    idle()
    // The second play's start must stop the first without a completion for it, so only one
    // ttsComplete appears. Clearing mTts afterwards makes ttsPlay an error.
    val second = call("ttsPlay", "再见")
    idle(10)
    assertEquals("success onSpeakBegin", "$second")
    assertEquals(listOf(complete), dart.callsToDart)
    TtsPlugin.mTts = null
    assertEquals("error ttsPlay no synthesizer", "${call("ttsPlay", "你好")}")
  }

  @Test
  fun oldEmbeddingServesTheChannelAndSetsUpTheSynthesizer() {
    // The registrar's platformViewRegistry throws, so the test fails if the plugin asks for it;
    // the synthesizer must still be set up on registerWith.
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    dart = DartExecutor()
    TtsPlugin.mTts = null
    TtsPlugin.registerWith(object : Registrar {
      override fun activity() = activity
      override fun messenger() = dart
      override fun platformViewRegistry() = throw UnsupportedOperationException()
    })
    assertEquals("xiaoyan", TtsPlugin.mTts!!.getParameter("voice_name"))
    val play = call("ttsPlay", "你好")
    idle(10)
    assertEquals("success onSpeakBegin", "$play")
    assertEquals(listOf(complete), dart.callsToDart)
  }
}
