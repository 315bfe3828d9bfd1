// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer): only its log level constant;
// playback here goes through android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
  public static final int IJK_LOG_SILENT = 8;
}
