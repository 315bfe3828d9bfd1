/*
 * Bridges a speech synthesizer to Dart over the "ttsplugin" method channel. All working state
 * lives in the companion object: the channel, the application, the synthesizer and its engine and
 * voice settings, so every handler instance created at registration shares it. The synthesizer is
 * built when an activity attaches, or at once in registerWith, and setParam configures it straight
 * after. Dart then drives playback with ttsPlay, ttsStop, ttsPause and ttsResume. ttsPlay is
 * answered only when speech begins or fails, and finished playback is reported back as a separate
 * "ttsComplete" call on the same channel.
 */
package com.galvovex.ttsplugin

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.NonNull
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility
import com.iflytek.cloud.SynthesizerListener
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class TtsPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // Kept in the companion so the synthesizer listener can later invoke "ttsComplete" on it.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ttsplugin");
    channel!!.setMethodCallHandler(TtsPlugin())
    // Stored so that initSpeechSynthesizer, which runs later from onAttachedToActivity, uses the
    // application context rather than the activity.
    mApplication = flutterPluginBinding.applicationContext as Application
  }

  companion object {
    var channel: MethodChannel? = null
    private var mApplication: Application? = null
    internal var mTts: SpeechSynthesizer? = null
    /**
     * "cloud" selects the online branch of setParam; any other value takes the local branch.
     */
    private var mEngineType = "cloud"
    /**
     * Applied only on the cloud branch of setParam.
     */
    private var voicer = "xiaoyan"

    @JvmStatic
    fun registerWith(registrar: Registrar) {
      channel = MethodChannel(registrar.messenger(), "ttsplugin")
      channel!!.setMethodCallHandler(TtsPlugin())
      mApplication = registrar.activity().application
      // On this path the synthesizer is created immediately from the registrar's activity.
      initSpeechSynthesizer(registrar.activity())
    }

    /**
     * Falls back to the activity as the context, and records its application, when engine
     * attachment has not stored one.
     */
    fun initSpeechSynthesizer(activity: Activity) {
      var context = mApplication?.applicationContext
      if (context == null) {
        context = activity
        mApplication = activity.application
      }
      SpeechUtility.createUtility(context, "appid=YOUR_APP_ID")
      // 初始化合成对象
      mTts = SpeechSynthesizer.createSynthesizer(context, object : InitListener {
        override fun onInit(code: Int) {
          Log.i("ttsPlugin", "InitListener init() code = $code")
          // A nonzero code is only logged; nothing here clears mTts or reports the failure to
          // Dart.
          if (code != 0) {
            Log.i("ttsPlugin", "初始化失败,错误码：$code")
          }
        }
      })
      // Logs "true" when no synthesizer was created.
      Log.i("ttsPlugin  mTts  ", (mTts == null).toString())
      // Must follow creation, because every setter goes through mTts and is skipped while it is
      // null.
      setParam()
    }

    /**
     * Resets all parameters, then applies the engine-specific ones. On the cloud branch, speed,
     * pitch and volume are each "50"; the local branch sets an empty voice name. Stream type and
     * audio focus apply on both branches.
     */
    private fun setParam() {
      // 清空参数
      mTts?.setParameter("params", null)
      // 根据合成引擎设置相应参数
      if (mEngineType == "cloud") {
        mTts?.setParameter("engine_type", "cloud")
        // 设置在线合成发音人
        mTts?.setParameter("voice_name", voicer)
        //设置合成语速
        mTts?.setParameter("speed", "50")
        //设置合成音调
        mTts?.setParameter("pitch", "50")
        //设置合成音量
        mTts?.setParameter("volume", "50")
      } else {

        mTts?.setParameter("engine_type", "local")
        // 设置本地合成发音人为空
        mTts?.setParameter("voice_name", "")
      }

      //设置播放器音频流类型
      mTts?.setParameter("stream_type", "3")
      // 设置播放合成音频时不打断音乐播放
      mTts?.setParameter("request_audio_focus", "false")
    }
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }
      "ttsPlay" -> {
        var textMsg = call.argument<String>("text")
        Log.i("科大讯飞语音播放插件", "要播报语音了  " + textMsg)
        // A null text gets the "noText" error and nothing else runs, since the following block
        // needs a non-null text.
        if (textMsg == null) result.error("noText", "ttsPlay needs a text", null)
        if (textMsg != null) {
          // Any utterance in progress is stopped first, so a new ttsPlay replaces it instead of
          // queueing behind it.
          if (mTts != null && mTts!!.isSpeaking) {
            mTts?.stopSpeaking()
          }
          try {
            // If mTts is null, the safe call yields null and the elvis branch answers with "no
            // synthesizer".
            mTts?.startSpeaking(textMsg, object : SynthesizerListener {
              // Set once speech starts and read by onCompleted.
              var begun = false

              override fun onEvent(p0: Int, p1: Int, p2: Int, p3: Bundle?) {
                Log.i("ttsPlugin", "onEvent")
              }

              override fun onSpeakBegin() {
                Log.i("ttsPlugin", "onSpeakBegin")
                // The result is replied from here when speech begins, not when the call arrives.
                begun = true
                result.success("onSpeakBegin")
              }

              override fun onBufferProgress(p0: Int, p1: Int, p2: Int, p3: String?) {
                Log.i("ttsPlugin", "onBufferProgress")
              }

              override fun onSpeakPaused() {
                Log.i("ttsPlugin", "onSpeakPaused")
              }

              override fun onSpeakProgress(p0: Int, p1: Int, p2: Int) {
                Log.i("ttsPlugin", "onSpeakProgress")
              }

              override fun onSpeakResumed() {
                Log.i("ttsPlugin", "onSpeakResumed")
              }

              // Trace: if an error arrives before onSpeakBegin, begun is false and the call gets
              // the error. If it arrives after, the call was already answered with success and the
              // error only ends playback. "ttsComplete" is sent in both cases.
              override fun onCompleted(p0: SpeechError?) {
                Log.i("科大讯飞语音播放插件", "要播报语音了  " + p0)
                //当前语音播放完成通知
                mTts?.stopSpeaking()
                // A synthesis that fails before speech begins answers the call with its error.
                if (p0 != null && !begun) result.error("ttsPlay", p0.message, null)
                // Completion is pushed to Dart as a separate method call on the shared channel.
                channel?.invokeMethod("ttsComplete", null)
              }

            }) ?: result.error("ttsPlay", "no synthesizer", null)

          } catch (ex: Exception) {
            // A thrown exception stops any playback and is returned as a "ttsPlay" error with its
            // message.
            mTts?.stopSpeaking()
            result.error("ttsPlay", ex.message, null)
          }

        }
      }
      "ttsStop" -> {
        // These three reply true even when mTts is null, because the safe calls then do nothing.
        mTts?.stopSpeaking()
        result.success(true)
      }
      "ttsResume" -> {
        mTts?.resumeSpeaking()
        result.success(true)
      }
      "ttsPause" -> {
        mTts?.pauseSpeaking()
        result.success(true)
      }
       else -> {
         result.notImplemented()
       }
    }
  }

  /**
   * Only logs; the companion state, including mTts and channel, stays in place.
   */
  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    Log.i("ttsPlugin", "onDetachedFromEngine")
  }

  override fun onDetachedFromActivity() {
    Log.i("ttsPlugin", "onDetachedFromActivity")
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    Log.i("ttsPlugin", "onReattachedToActivityForConfigChanges")
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // Each activity attachment rebuilds the synthesizer and reapplies its parameters. A reattach
    // after a configuration change only logs, so the existing synthesizer is kept.
    initSpeechSynthesizer(binding.activity)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    Log.i("ttsPlugin", "onDetachedFromActivityForConfigChanges")
  }
}
