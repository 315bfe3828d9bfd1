/*
 * Drives the fz_video_player plugin through a real MainActivity under Robolectric. Each test
 * creates "plugins/fz_video_player" platform views with a playerType and creation args. It then
 * calls each view's own channel "plugins/fz_video_player_<id>" and the "fz_video_player_manger"
 * channel, and advances the main looper clock. The players are checked through GSYVideoManager,
 * the keyed CustomManager, the views themselves and the calls sent back to Dart. The clip is
 * declared 10 000 ms long before the activity starts, so waits of 10 100 ms reach its end. Both
 * managers are released after every test because they are reached through static accessors and
 * would carry playback into the next test.
 */
package com.example.fz_video_player_plugin

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.example.baomiguan.MainActivity
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.example.fz_video_player_plugin.view.FzFullVideoView
import com.example.fz_video_player_plugin.view.FzLivingVideoView
import com.example.fz_video_player_plugin.view.FzNormalVideoView
import com.example.fz_video_player_plugin.view.FzVideoView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewsController
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.shuyu.gsyvideoplayer.R as G

@RunWith(RobolectricTestRunner::class)
class FzVideoPlayerTest {
    /**
     * This url must match the data source given to ShadowMediaPlayer, or the player has nothing to
     * prepare.
     */
    private val url = "http://media/clip.mp4"
    /**
     * The controller is built here but set up in setUp, so the media info is registered before the
     * activity starts.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var activity: MainActivity
    /**
     * This is a getter because activity is lateinit and only set in setUp.
     */
    private val dart get() = activity.flutterEngine.dartExecutor
    private val gsy get() = GSYVideoManager.instance()
    // The living and normal players all play through this manager, as none sets a play position or tag.
    private val custom get() = CustomManager.getCustomManager(CustomManager.TAG + "-22")

    @Before
    fun setUp() {
        // MediaInfo(10_000, 0) gives a duration of 10 000 ms and no preparation delay, so a player
        // can start within the 10 ms that create idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(10_000, 0))
        activity = controller.setup().get()
    }

    @After
    fun tearDown() {
        // Releases both managers so that no player keeps playing or holds the mute state between
        // tests.
        gsy.release()
        custom.release()
    }

    /**
     * playerType is added last, so it replaces any playerType in args; a null type is sent as a
     * null value. Idling 10 ms lets the posted prepare and start tasks run.
     */
    private fun create(type: Int?, id: Int = 1, args: Map<String, Any> = mapOf("url" to url)): PlatformView {
        val view = activity.flutterEngine.platformViewsController.createView(activity, "plugins/fz_video_player", id, args + mapOf("playerType" to type))
        idle(10)
        return view
    }

    /**
     * Returns the reply's text, for example "success true" or "not implemented".
     */
    private fun call(method: String, id: Int = 1, args: Any? = null) = dart.dartCall("plugins/fz_video_player_$id", method, args).toString()

    /**
     * The executor can be swapped so that the old-embedding test can query its own messenger.
     */
    private fun isFullState(executor: DartExecutor = dart) = executor.dartCall("fz_video_player_manger", "isFullState", null).toString()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The fullscreen copy of a player is the first child of the FULLSCREEN_ID frame in the given
     * activity.
     */
    private fun fullPlayer(from: Activity = activity) = from.findViewById<ViewGroup>(GSYVideoManager.FULLSCREEN_ID).getChildAt(0) as GSYBaseVideoPlayer

    /**
     * Matches by prefix, so a method of "play" would also count "playing" and "playDidEnd". The
     * space after the id keeps id 1 from matching id 10.
     */
    private fun toDart(method: String, id: Int = 1) = dart.callsToDart.filter { it.startsWith("plugins/fz_video_player_$id $method") }

    /**
     * Reads the resource id that the view's current drawable was created from.
     */
    private fun icon(player: View, id: Int) = shadowOf(player.findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * The x positions are fractions of the surface width. The gesture is a down, a midway move, a
     * move to the end and an up, all sharing one down time, at y 10. For example, 0.1f to 0.6f
     * moves across half the surface.
     */
    private fun drag(player: View, fromX: Float, toX: Float) {
        val surface = player.findViewById<View>(G.id.surface_container)
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to (fromX + toX) / 2, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, action, x * surface.width, 10f, 0))
        }
        idle(10)
    }

    /**
     * Fullscreen entered and left over the view's channel is mirrored by isFullState, which stays
     * false after the activity is destroyed.
     */
    @Test
    fun isFullStateIsTrueOnlyWhileAFullscreenPlayerShows() {
        create(1)
        assertEquals("success false", isFullState())
        assertEquals("success true", call("fullScreen"))
        assertEquals("success true", isFullState())
        assertEquals("success true", call("exitFullScreen"))
        assertEquals("success false", isFullState())
        controller.pause().stop().destroy()
        assertEquals("success false", isFullState())
    }

    @Test
    fun playersPauseWithTheAppAndStartAgainOnResume() {
        create(1)
        // Type 3 on id 2 plays through the keyed CustomManager while view 1 plays through
        // GSYVideoManager, so the app's pause has to reach both.
        create(3, 2)
        controller.pause()
        assertFalse(gsy.isPlaying || custom.isPlaying)
        controller.resume()
        assertTrue(gsy.isPlaying && custom.isPlaying)
    }

    /**
     * Creating view 7 must play it and report "playing" once, with null args, on that view's
     * channel.
     */
    @Test
    fun aPlayerViewPlaysOnItsOwnChannelFromItsFirstGetView() {
        val view = create(1, 7)
        view.view
        assertTrue(gsy.isPlaying)
        assertEquals(listOf("plugins/fz_video_player_7 playing null"), toDart("playing", 7))
        assertEquals("success video stop", call("pause", 7))
        assertFalse(gsy.isPlaying)
    }

    @Test
    fun theNormalViewFollowsDartAndScalesByItsMode() {
        // scaleMode 1 sizes the render view to 16:9: for a width of 1600 the height must be 1600 *
        // 9 / 16 = 900, with integer division.
        val player = create(0, args = mapOf("url" to url, "scaleMode" to 1)).view
        // 100 ms lets the layout pass size the render view before it is measured.
        idle(100)
        val surface = player.findViewById<ViewGroup>(G.id.surface_container).getChildAt(0)
        assertEquals(surface.width * 9 / 16, surface.height)
        assertEquals("success video stop", call("pause"))
        assertFalse(custom.isPlaying)
        assertEquals("success video start", call("play"))
        assertEquals("success video resume", call("resume"))
        assertTrue(custom.isPlaying)
        assertEquals("success true", call("mute"))
        assertTrue(custom.isNeedMute)
        assertEquals("success true", call("fullScreen"))
        assertEquals("success true", call("exitFullScreen"))
        // After about 110 ms of play, 10 000 ms more passes the clip's end, which must be reported
        // exactly once.
        idle(10_000)
        assertEquals(1, toDart("playDidEnd").size)
    }

    @Test
    fun theLongVideoViewReportsPlayingItsBarAndTheEnd() {
        // The title arg must show in the player's title view, and the long video view must be a
        // VideoPlayer.
        val player = create(1, args = mapOf("url" to url, "title" to "Clip", "primaryColor" to "ff0000")).view as VideoPlayer
        assertEquals("Clip", player.titleTextView.text.toString())
        assertEquals(1, toDart("playing").size)
        idle(3_000)
        // Within 3 s the bottom bar is reported as shown and then as hidden; substringAfterLast
        // takes the argument of each call.
        assertEquals(listOf("true", "false"), toDart("controlViewAppeared").map { it.substringAfterLast(' ') })
        assertEquals("success true", call("tap"))
        // The double tap answers true and leaves the player paused.
        assertEquals("success true", call("doubleTap"))
        assertFalse(gsy.isPlaying)
        assertEquals("success true", call("replay"))
        // 10 100 ms is just past the clip's 10 000 ms length.
        idle(10_100)
        assertEquals(1, toDart("playDidEnd").size)
    }

    @Test
    fun theLivingViewShowsItsStatusInFullscreen() {
        create(3, args = mapOf("url" to url, "primaryColor" to "00ff00"))
        assertTrue(custom.isPlaying)
        assertEquals("success true", call("updateLiveStateText", args = "LIVE NOW"))
        assertEquals("success true", call("fullScreen"))
        // The status set before fullscreen must appear in the fullscreen copy, visible, with the
        // text and a left drawable.
        val status = fullPlayer().findViewById<TextView>(com.example.fz_video_player_plugin.R.id.tvLiveStatus)
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals("LIVE NOW", status.text.toString())
        assertTrue(status.compoundDrawables[0] != null)
        assertEquals("success true", call("mute"))
        assertTrue(custom.isNeedMute)
        assertEquals("success true", call("exitFullScreen"))
        assertEquals("success false", isFullState())
    }

    @Test
    fun theFullscreenViewAnswersAndCloses() {
        // Type 5 is the fullscreen view. It plays and pauses through GSYVideoManager, answers
        // false to exitFullScreen, and its close control sends "close" to Dart once.
        val player = create(5).view
        assertEquals("success video stop", call("pause"))
        assertFalse(gsy.isPlaying)
        assertEquals("success video start", call("start"))
        assertTrue(gsy.isPlaying)
        assertEquals("success true", call("mute"))
        assertEquals("success false", call("exitFullScreen"))
        player.findViewById<View>(com.example.fz_video_player_plugin.R.id.close).performClick()
        assertEquals(1, toDart("close").size)
    }

    @Test
    fun everyViewPlaysAgainAfterAResumedEndAndAnswersUnknownCalls() {
        // Ids 0 to 3 get types 5, 1, 0 and 3. Each is paused, resumed and run past its end, then
        // played again; type 5 takes "start" and the others take "play".
        for ((id, type) in listOf(5, 1, 0, 3).withIndex()) {
            create(type, id)
            call("pause", id)
            call("resume", id)
            idle(10_100)
            call(if (type == 5) "start" else "play", id)
            idle(10)
            // Types 5 and 1 play on GSYVideoManager and types 0 and 3 on the keyed CustomManager;
            // the type is the failure message.
            assertTrue("$type", if (type == 5 || type == 1) gsy.isPlaying else custom.isPlaying)
            assertEquals("not implemented", call("seek", id))
        }
        // An unknown method on the manager channel is also not implemented.
        assertEquals("not implemented", dart.dartCall("fz_video_player_manger", "seek", null).toString())
    }

    /**
     * The start button toggles pause and swaps the play and pause icons. A drag across half the
     * surface seeks the 10 000 ms clip to at least 5 000 ms. In fullscreen, the lock shows the
     * lock icon and hides the bottom bar.
     */
    @Test
    fun tapsOnThePlayerControlIt() {
        val player = create(1).view
        idle(100)
        player.findViewById<View>(G.id.start).performClick()
        assertFalse(gsy.isPlaying)
        assertEquals(R.mipmap.play, icon(player, G.id.start))
        player.findViewById<View>(G.id.start).performClick()
        assertEquals(R.mipmap.pause, icon(player, G.id.start))
        drag(player, 0.1f, 0.6f)
        assertTrue(gsy.currentPosition >= 5_000)
        player.findViewById<View>(G.id.fullscreen).performClick()
        val full = fullPlayer()
        full.findViewById<View>(G.id.lock_screen).performClick()
        assertEquals(R.mipmap.lock, icon(full, G.id.lock_screen))
        assertEquals(View.INVISIBLE, full.findViewById<View>(G.id.layout_bottom).visibility)
    }

    /**
     * Disposing views 1 and 2 must stop both players and take their views out of the content
     * frame, where indexOfChild gives -1. A new view 3 must then play, and only it reports the
     * end.
     */
    @Test
    fun disposedViewsStopAndLeaveTheContentWhileANewViewPlays() {
        val long = create(1).view
        val living = create(3, 2).view
        // Taken before disposal, because custom goes through getOrPut and would return a new
        // manager if disposal removed the key.
        val livingManager = custom
        idle(500)
        activity.flutterEngine.platformViewsController.disposeView(1)
        activity.flutterEngine.platformViewsController.disposeView(2)
        assertFalse(gsy.isPlaying || livingManager.isPlaying)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertEquals(listOf(-1, -1), listOf(long, living).map(content::indexOfChild))
        create(0, 3)
        assertTrue(custom.isPlaying)
        idle(10_100)
        assertEquals(listOf("plugins/fz_video_player_3 playDidEnd null"), dart.callsToDart.filter { " playDidEnd" in it })
    }

    @Test
    fun theOldEmbeddingRegistersTheSameChannelAndFactory() {
        // The old embedding is checked on a bare Activity with its own executor and view
        // controller, after MainActivity is torn down, so any answer comes only from registerWith.
        controller.pause().stop().destroy()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val executor = DartExecutor()
        val views = PlatformViewsController()
        FzVideoPlayerPlugin.registerWith(object : PluginRegistry.Registrar {
            override fun activity() = host
            override fun messenger() = executor
            override fun platformViewRegistry() = views.registry
        })
        views.createView(host, "plugins/fz_video_player", 1, mapOf("url" to url))
        assertEquals("success true", executor.dartCall("plugins/fz_video_player_1", "fullScreen", null).toString())
        assertEquals("success true", isFullState(executor))
    }

    @Test
    fun playerTypesMapToTheirViewsWithTheLongVideoViewAsDefault() {
        // The list index is the view id. Types 0, 3 and 4 and 5 have their own views, while 1, 2,
        // the unknown 9 and a missing type all give FzVideoView.
        val kinds = listOf(0, 1, 2, 3, 4, 5, 9, null).mapIndexed { id, type -> create(type, id)::class }
        assertEquals(listOf(FzNormalVideoView::class, FzVideoView::class, FzVideoView::class, FzLivingVideoView::class,
            FzLivingVideoView::class, FzFullVideoView::class, FzVideoView::class, FzVideoView::class), kinds)
    }

    @Test
    fun aFilePathIsPlayedInsteadOfTheUrl() {
        val file = "/sdcard/clip.mp4"
        // The file has a 5 000 ms media info while the url has none, so playing shows that the
        // file path won. An empty filePath falls back to the url.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), ShadowMediaPlayer.MediaInfo(5_000, 0))
        for ((id, type) in listOf(1, 5).withIndex()) {
            create(type, id, mapOf("filePath" to file, "url" to "http://media/unknown.mp4"))
            assertTrue(gsy.isPlaying)
        }
        for ((id, type) in listOf(0, 3).withIndex()) {
            create(type, id + 2, mapOf("filePath" to file, "url" to "http://media/unknown.mp4"))
            assertTrue(custom.isPlaying)
        }
        create(1, 4, mapOf("filePath" to "", "url" to url))
        assertTrue(gsy.isPlaying)
    }

    @Test
    fun theMuteFlagIsKeptForTheNextPlayer() {
        // Tapping mute stores isNeedMute in the "videoPlayer" preferences, and the next player
        // starts muted with the mute icon. Unmuting in the living player clears it, so the third
        // player shows unmute.
        val first = create(1).view
        first.findViewById<View>(R.id.mute).performClick()
        assertTrue(activity.getSharedPreferences("videoPlayer", Context.MODE_PRIVATE).getBoolean("isNeedMute", false))
        assertTrue(gsy.isNeedMute)
        val live = create(3, 2).view
        assertEquals(R.mipmap.mute, icon(live, R.id.mute))
        assertTrue(custom.isNeedMute)
        live.findViewById<View>(R.id.mute).performClick()
        assertFalse(custom.isNeedMute)
        assertEquals(R.mipmap.unmute, icon(create(1, 3).view, R.id.mute))
        assertFalse(gsy.isNeedMute)
    }

    @Test
    fun liveHidesTimeAndProgressAndNeverSeeksByDragging() {
        // Live type 3 hides progress, current and total, and a drag across 80% leaves it under 1
        // 000 ms. Type 4 shows its progress and seeks to at least 7 000 ms.
        val live = create(3).view
        for (id in listOf(G.id.progress, G.id.current, G.id.total)) {
            assertEquals(View.INVISIBLE, live.findViewById<View>(id).visibility)
        }
        drag(live, 0.1f, 0.9f)
        assertTrue(custom.currentPosition < 1_000)
        val playback = create(4, 2).view
        assertEquals(View.VISIBLE, playback.findViewById<View>(G.id.progress).visibility)
        drag(playback, 0.1f, 0.9f)
        assertTrue(custom.currentPosition >= 7_000)
    }

    @Test
    fun videoAndLivePlaybackKeepTheirLastFrameWhileAListVideoResets() {
        // After the end, types 1 and 4 keep their render view in the surface and the thumb hidden,
        // while list type 2 empties the surface and shows the thumb again. Each reports playDidEnd
        // once.
        for ((id, type) in listOf(1, 4, 2).withIndex()) {
            val player = create(type, id).view
            idle(10_100)
            val kept = type != 2
            assertEquals(kept, player.findViewById<ViewGroup>(G.id.surface_container).childCount == 1)
            assertEquals(kept, player.findViewById<View>(G.id.thumb).visibility != View.VISIBLE)
            assertEquals(1, toDart("playDidEnd", id).size)
        }
    }

    @Test
    fun theBottomBarIsReportedOnlyOnChangesAndNotInFullscreen() {
        // Pausing and playing while the bar stays up must add no reports. Toggling the UI in
        // fullscreen must not report either, so only one true and one false appear.
        create(1)
        call("pause")
        call("play")
        idle(3_000)
        call("fullScreen")
        fullPlayer().onClickUiToggle()
        idle(3_000)
        assertEquals(listOf("true", "false"), toDart("controlViewAppeared").map { it.substringAfterLast(' ') })
    }

    @Test
    fun theAppsPauseRestartsOnResumeOnlyWhatItPaused() {
        // A pause sent by Dart survives the app's pause and resume, and only players that were
        // playing when the app paused are started again; the second round shows the same with the
        // roles swapped.
        create(1)
        create(3, 2)
        call("pause")
        controller.pause().resume()
        assertFalse(gsy.isPlaying)
        assertTrue(custom.isPlaying)
        call("pause", 2)
        call("play")
        controller.pause().resume()
        assertTrue(gsy.isPlaying)
        assertFalse(custom.isPlaying)
    }
}
