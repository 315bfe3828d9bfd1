/*
 * Runs a text script against a live MainActivity under Robolectric. Each line that is not blank
 * and does not start with # is trimmed and split into at most four words. The first word picks the
 * action: a call on a Flutter channel, creating, disposing or tapping a platform view, registering
 * media, advancing the clock, pausing or resuming, or a file-chooser pick. After every action the
 * main looper is drained, and report prints replies that arrived late and any new calls sent to
 * Dart. Created views are kept under their id string, so later tap, dispose and choose lines can
 * find them.
 */
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.example.baomiguan.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * The start: launches MainActivity and plays Dart's part from the script named by -Dscript, one
 * action a line, printing each answer and each call that Android makes to Dart.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  /**
   * setup() takes the activity through create, start and resume, so every test instance begins
   * with a running activity and engine.
   */
  private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val activity = controller.get()
  private val dart = activity.flutterEngine.dartExecutor
  private val views = activity.flutterEngine.platformViewsController
  /**
   * The keys are the view id as written in the script, while the controller gets it as an Int. So
   * "7" and "07" create the same platform view but two map entries.
   */
  private val created = mutableMapOf<String, View>()
  /**
   * Each pair holds a script line and its reply object. The reply's text changes once the answer
   * comes, which is what report looks for.
   */
  private val waiting = mutableListOf<Pair<String, Any>>()
  /**
   * Index of the first entry in callsToDart that has not been printed yet.
   */
  private var seenCalls = 0

  @Test
  fun run() {
    println("MainActivity started")
    // The -Dscript property must name a readable file, because File of a missing property fails
    // before any line runs.
    for (line in File(System.getProperty("script")).readLines().map { it.trim() }) {
      if (line.isEmpty() || line.startsWith("#")) continue
      println("> $line")
      // With limit 4, the last word keeps its inner spaces. For example, call ch m {"a": 1} gives
      // words[3] = {"a": 1}.
      val words = line.split(Regex("\\s+"), limit = 4)
      when (words[0]) {
        "call" -> {
          // The argument is wrapped in brackets so that any JSON value parses, including a bare
          // number or quoted string. For example, 5 parses as [5] and get(0) gives 5. With no
          // fourth word, null is sent.
          val reply = dart.dartCall(words[1], words[2], words.getOrNull(3)?.let { json(JSONArray("[$it]").get(0)) })
          println("  $reply")
          // An unanswered reply is parked until a later report finds it changed.
          if (reply.toString() == "no answer") waiting.add(line to reply)
        }
        "view" -> {
          // With no fourth word the creation args are an empty map.
          val view = views.createView(activity, words[1], words[2].toInt(), json(JSONObject(words.getOrElse(3) { "{}" })))
          created[words[2]] = view.view
          println("  ${view.view.javaClass.simpleName}")
        }
        "dispose" -> {
          // The controller disposes by the numeric id, but the map entry is removed by the exact
          // string.
          views.disposeView(words[1].toInt())
          created.remove(words[1])
        }
        "tap" -> findView(words[1], words[2]).performClick()
        "media" -> ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(words[1]), ShadowMediaPlayer.MediaInfo(words[2].toInt(), 0))
        "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(words[1].toLong()))
        "pause" -> controller.pause()
        "resume" -> controller.resume()
        "choose" -> choose(words[1], words.getOrNull(2))
        else -> println("  unknown action")
      }
      // Draining after each action lets posted replies and calls to Dart happen before report. A
      // wait line has already advanced the clock, so this only runs tasks that are now due.
      shadowOf(Looper.getMainLooper()).idle()
      report()
    }
  }

  /**
   * Resolves an id name from the app's resources. getValue throws if the script never created that
   * view id.
   */
  private fun findView(viewId: String, idName: String): View {
    val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
    return created.getValue(viewId).findViewById(id)
  }

  /** Opens the file chooser of a hybrid web view as its page would, and picks the uri (or cancels). */
  private fun choose(viewId: String, uri: String?) {
    // The cast fails unless the view was made by a factory that returns a WebView.
    val webView = created.getValue(viewId) as WebView
    // These params mirror a page asking for any file; createIntent is the intent that the factory
    // wraps in a chooser.
    val params = object : WebChromeClient.FileChooserParams() {
      override fun getMode() = MODE_OPEN
      override fun getAcceptTypes() = arrayOf("*/*")
      override fun isCaptureEnabled() = false
      override fun getTitle() = null
      override fun getFilenameHint() = null
      override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
    }
    // The shadow returns the chrome client that the factory installed, so this runs the factory's
    // onShowFileChooser.
    shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { chosen ->
      println("  page got ${chosen?.joinToString()}")
    }, params)
    // The shadow records the chooser that was started for result; taking it here gives the request
    // code that receiveResult must match.
    val request = shadowOf(activity).nextStartedActivityForResult
    println("  chooser started for result, request code ${request.requestCode}")
    // With no uri the pick is cancelled and no data intent is sent.
    val result = if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
    // The result goes to the activity's onActivityResult with the recorded request code, as a real
    // chooser's would.
    shadowOf(activity).receiveResult(request.intent, result, uri?.let { Intent().setData(Uri.parse(it)) })
  }

  private fun report() {
    // Removes every parked reply whose text is no longer "no answer" and prints it once as it
    // goes.
    waiting.removeAll { (line, reply) ->
      (reply.toString() != "no answer").also { if (it) println("  answered later to '$line': $reply") }
    }
    // Prints only the calls made since the last report, moving seenCalls past each one.
    while (seenCalls < dart.callsToDart.size) println("  Android -> Dart: ${dart.callsToDart[seenCalls++]}")
  }

  /**
   * Turns org.json values into Kotlin maps and lists, depth first, and JSONObject.NULL into null.
   * The channel then gets plain Map, List and null values instead of org.json types.
   */
  private fun json(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().associateWith { json(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { json(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
  }
}
