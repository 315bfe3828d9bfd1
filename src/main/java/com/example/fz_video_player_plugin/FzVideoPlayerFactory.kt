/*
 * Builds one native player view per Flutter platform view and gives each view its own method
 * channel keyed by the view id. The view class is chosen from the player type decoded from the
 * creation arguments.
 */
package com.example.fz_video_player_plugin

import android.app.Activity
import android.content.Context

import com.example.fz_video_player_plugin.view.FzFullVideoView
import com.example.fz_video_player_plugin.view.FzLivingVideoView
import com.example.fz_video_player_plugin.view.FzNormalVideoView
import com.example.fz_video_player_plugin.view.FzVideoView

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates the native video player view for a Flutter platform view, chosen by the "playerType" argument.
 */
class FzVideoPlayerFactory(private val messenger: BinaryMessenger, private val activity: Activity) :
  PlatformViewFactory(StandardMessageCodec.INSTANCE) {
  override fun create(context: Context, viewId: Int, args: Any): PlatformView {
    // Each view gets a distinct channel name; for example, view 7 gets
    // "plugins/fz_video_player_7", and the Dart side must use that same name to reach it.
    val channel = MethodChannel(messenger, "plugins/fz_video_player_$viewId")
    val params = args as? Map<*, *>
    var playerType = FzPlayerType.VIDEO
    // A non-map argument, a missing key or a non-Int value such as 2.0 leaves the default VIDEO.
    if (params != null && params["playerType"] is Int) {
      playerType = FzPlayerType.getFzPlayerType(params["playerType"] as Int)
    }

    // LIVE and LIVE_PLAYBACK share the living view, and VIDEO and LIST_VIDEO share the long-video
    // view; in both cases the exact type is passed along. With six enum values, only NORMAL
    // reaches the else branch.
    return when(playerType){
      FzPlayerType.LIVE, FzPlayerType.LIVE_PLAYBACK -> {
        FzLivingVideoView(id = viewId, viewArgs = args, channel = channel, activity = activity,videoPlayerType = playerType)
      }
      FzPlayerType.VIDEO, FzPlayerType.LIST_VIDEO -> {
        FzVideoView(id = viewId, viewArgs = args, channel = channel, activity = activity,videoPlayerType = playerType)
      }
      FzPlayerType.FULLSCREEN_VIDEO -> {
        // The full-screen and normal views are built without a player type.
        FzFullVideoView(id = viewId, viewArgs = args, channel = channel, activity = activity)
      }
      else ->{
        FzNormalVideoView(id = viewId, viewArgs = args, channel = channel, activity = activity)
      }
    }
  }
}
