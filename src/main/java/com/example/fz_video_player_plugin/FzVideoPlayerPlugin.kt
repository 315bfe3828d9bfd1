/*
 * Connects the video player to Flutter by registering the platform view factory and a manager
 * channel that reports the player's full-screen state, through both the legacy registrar and the
 * plugin embedding API. The attached activity is kept in a companion WeakReference shared by all
 * instances. Every manager channel handler is a fresh plugin instance, not the one attached to the
 * engine. On activity attach, a lifecycle observer pauses playback on pause and resumes it on
 * resume. The factory registration there depends on onAttachedToEngine having set pluginBinding
 * first.
 */
package com.example.fz_video_player_plugin

import android.app.Activity

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.example.fz_video_player_plugin.custom.CustomManager
import com.shuyu.gsyvideoplayer.GSYVideoManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.PluginRegistry.Registrar

import java.lang.ref.WeakReference

class FzVideoPlayerPlugin : FlutterPlugin, ActivityAware, DefaultLifecycleObserver, MethodCallHandler {

  companion object {
    /** Plugin registration. */
    @JvmStatic
    fun registerWith(_registrar: Registrar) {
      registrar = _registrar
      mActivity = WeakReference(_registrar.activity())
      registrar?.let {
        it.platformViewRegistry().registerViewFactory(
          "plugins/fz_video_player",
          FzVideoPlayerFactory(it.messenger(),it.activity())
        )
        managerChannel = MethodChannel(it.messenger(), "fz_video_player_manger")
        managerChannel?.setMethodCallHandler(FzVideoPlayerPlugin())
      }
    }

    private var registrar: Registrar? = null
    private var managerChannel: MethodChannel? = null
    private var mActivity: WeakReference<Activity>? = null
  }

  var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null
  /**
   * Set only when the GSY player was playing at onPause and pause() did not throw, so onResume
   * restarts only playback that this observer paused.
   */
  private var hasPaused = false

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    pluginBinding = flutterPluginBinding

    managerChannel = MethodChannel(
      flutterPluginBinding.binaryMessenger,
      "fz_video_player_manger"
    )
    // The handler is a separate instance, so its pluginBinding and hasPaused are not this
    // object's; only the companion fields are shared.
    managerChannel?.setMethodCallHandler(FzVideoPlayerPlugin())
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    pluginBinding = null
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    mActivity = WeakReference(binding.activity)
    val lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
    lifecycle.addObserver(object:DefaultLifecycleObserver{
      override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if(GSYVideoManager.instance().isPlaying){
          try {
            GSYVideoManager.instance().pause()
            hasPaused = true
          } catch (e: Exception) {
          }
        }

        val customManager = CustomManager.instance();
        // The loop calls onPauseAll once for each entry that is playing; if no entry is playing,
        // nothing is paused here.
        if (customManager != null && !customManager.isEmpty()) {
          for ((_, value) in customManager.entries) {
            if (value.isPlaying) {
              CustomManager.onPauseAll();
            }
          }
        }
      }

      override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (hasPaused) {
          hasPaused = false;
          try {
            GSYVideoManager.instance().start()
          } catch (e: Exception) {
          }
        }
        // Unlike the GSY player, managed players are resumed on every resume, whether or not
        // onPause paused them.
        CustomManager.onResumeAll();
      }
    })
    // This is skipped if the engine binding was never set or was cleared by onDetachedFromEngine.
    pluginBinding?.let {
      it.platformViewRegistry.registerViewFactory(
        "plugins/fz_video_player",
        FzVideoPlayerFactory(it.binaryMessenger, mActivity?.get()!!)
      )
    }
  }

  override fun onDetachedFromActivityForConfigChanges() {

  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {

  }

  override fun onDetachedFromActivity() {
    // With the reference cleared, isFullState answers false until another activity attaches.
    mActivity = null
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // Reports false when no activity is attached; other method names are not implemented.
    if(call.method == "isFullState"){
      mActivity?.get()?.let {
        result.success(GSYVideoManager.isFullState(it))
      }?:let {
        result.success(false)
      }
    } else result.notImplemented()
  }
}
