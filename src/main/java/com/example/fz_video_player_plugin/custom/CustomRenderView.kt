package com.example.fz_video_player_plugin.custom

import com.shuyu.gsyvideoplayer.render.view.GSYRenderView

/**
 * The render view NormalVideoPlayer puts in the default's place; it sizes the video by the show type
 * its scale mode sets, as the default does.
 */
class CustomRenderView : GSYRenderView()
