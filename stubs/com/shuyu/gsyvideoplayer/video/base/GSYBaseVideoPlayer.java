// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer): a player view
// that inflates its layout, plays its url through a manager, goes fullscreen over the activity and
// turns touches on its surface into taps, double taps and seeking.
package com.shuyu.gsyvideoplayer.video.base;

import static com.shuyu.gsyvideoplayer.GSYVideoBaseManager.contentOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.render.view.GSYRenderView;
import java.util.Locale;

public abstract class GSYBaseVideoPlayer extends FrameLayout
    implements GSYVideoViewBridge.Listener, GSYRenderView.SurfaceListener, GSYRenderView.VideoSize {
  public static final int CURRENT_STATE_NORMAL = 0;
  public static final int CURRENT_STATE_PREPAREING = 1;
  public static final int CURRENT_STATE_PLAYING = 2;
  public static final int CURRENT_STATE_PAUSE = 3;
  public static final int CURRENT_STATE_AUTO_COMPLETE = 4;
  public static final int CURRENT_STATE_ERROR = 5;

  protected Context mContext;
  protected int mCurrentState = CURRENT_STATE_NORMAL;
  protected String mOriginUrl;
  protected String mTitle = "";
  protected GSYSampleCallBack mVideoAllCallBack;
  /** With mPlayTag, which player this is in a list; -22 until set. */
  protected int mPlayPosition = -22;
  protected String mPlayTag = "";
  protected boolean mIfCurrentIsFullscreen;
  protected boolean mNeedLockFull;
  protected boolean mLockCurScreen;
  /** Whether touches on the inline player may seek; a fullscreen one always may. */
  private boolean mIsTouchWiget = true;
  /** Set while a horizontal drag on the surface picks a place to seek to. */
  protected boolean mChangePosition;
  protected int mEnlargeImageRes;
  protected int mShrinkImageRes;

  protected View mStartButton;
  protected View mLoadingProgressBar;
  protected View mBackButton;
  protected View mFullscreenButton;
  protected TextView mTitleTextView;
  protected TextView mCurrentTimeTextView;
  protected TextView mTotalTimeTextView;
  protected SeekBar mProgressBar;
  protected ProgressBar mBottomProgressBar;
  protected ImageView mLockScreen;
  protected ViewGroup mTopContainer;
  protected ViewGroup mBottomContainer;
  protected ViewGroup mThumbImageViewLayout;
  protected ViewGroup mTextureViewContainer;

  protected GSYRenderView mTextureView;
  protected int mRotate;
  protected Object mEffectFilter;
  protected float[] mMatrixGL;
  protected Object mRenderer;
  protected int mMode;

  protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = change -> {
    if (change == AudioManager.AUDIOFOCUS_LOSS) {
      onVideoPause();
    }
  };

  private final GestureDetector mGestures = new GestureDetector(getContext(),
      new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
          onClickUiToggle();
          restartTimerTask();
          return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
          touchDoubleUp();
          return true;
        }
      });
  private float mDownX;
  private int mSeekTimePosition;
  private int mSeekStart;

  public GSYBaseVideoPlayer(Context context) {
    super(context);
    init(context);
  }

  protected abstract int getLayoutId();

  protected abstract void setStateAndUi(int state);

  public abstract void onClickUiToggle();

  protected abstract void restartTimerTask();

  protected abstract void lockTouchLogic();

  protected abstract void showProgressDialog(float deltaX, String seekTime, int seekTimePosition,
      String totalTime, int totalTimeDuration);

  /** Inflates the layout and finds the standard views by their ids. */
  protected void init(Context context) {
    mContext = context;
    View.inflate(context, getLayoutId(), this);
    mStartButton = findViewById(R.id.start);
    mLoadingProgressBar = findViewById(R.id.loading);
    mBackButton = findViewById(R.id.back);
    mFullscreenButton = findViewById(R.id.fullscreen);
    mTitleTextView = findViewById(R.id.title);
    mCurrentTimeTextView = findViewById(R.id.current);
    mTotalTimeTextView = findViewById(R.id.total);
    mProgressBar = findViewById(R.id.progress);
    mBottomProgressBar = findViewById(R.id.bottom_progressbar);
    mLockScreen = findViewById(R.id.lock_screen);
    mTopContainer = findViewById(R.id.layout_top);
    mBottomContainer = findViewById(R.id.layout_bottom);
    mThumbImageViewLayout = findViewById(R.id.thumb);
    mTextureViewContainer = findViewById(R.id.surface_container);

    mStartButton.setOnClickListener(v -> clickStartIcon());
    mThumbImageViewLayout.setOnClickListener(v -> {
      startPlayLogic();
      if (mVideoAllCallBack != null) {
        mVideoAllCallBack.onClickStartThumb(mOriginUrl, mTitle, this);
      }
    });
    mLockScreen.setOnClickListener(v -> lockTouchLogic());
    mBackButton.setOnClickListener(v -> backFromFull(getContext()));
    mFullscreenButton.setOnClickListener(v -> {
      if (mIfCurrentIsFullscreen) {
        backFromFull(getContext());
      } else {
        startWindowFullscreen(getContext(), true, true);
      }
    });
    mTextureViewContainer.setOnTouchListener(this::onSurfaceTouch);
  }

  /** What GSYVideoOptionBuilder.build hands over. */
  public void setUp(String url, GSYSampleCallBack callBack, boolean needLockFull, boolean isTouchWiget) {
    mOriginUrl = url;
    mVideoAllCallBack = callBack;
    mNeedLockFull = needLockFull;
    mIsTouchWiget = isTouchWiget;
  }

  public void setEnlargeImageRes(int res) {
    mEnlargeImageRes = res;
  }

  public void setShrinkImageRes(int res) {
    mShrinkImageRes = res;
  }

  public View getBackButton() {
    return mBackButton;
  }

  public View getFullscreenButton() {
    return mFullscreenButton;
  }

  public TextView getTitleTextView() {
    return mTitleTextView;
  }

  protected GSYVideoViewBridge getGSYVideoManager() {
    return GSYVideoManager.instance();
  }

  protected boolean isCurrentMediaListener() {
    return getGSYVideoManager().listener() == this;
  }

  public void startPlayLogic() {
    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(
        onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    setStateAndUi(CURRENT_STATE_PREPAREING);
    addTextureView();
    getGSYVideoManager().prepare(mOriginUrl, this);
  }

  protected void addTextureView() {
    mTextureView = new GSYRenderView();
    mTextureView.addView(getContext(), mTextureViewContainer, mRotate, this, this, mEffectFilter, mMatrixGL,
        mRenderer, mMode);
  }

  @Override
  public void onPrepared() {
    getGSYVideoManager().start();
    setStateAndUi(CURRENT_STATE_PLAYING);
    if (mVideoAllCallBack != null && isCurrentMediaListener()) {
      mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
    }
  }

  /** At the end the surface is taken out, so the player shows its start again. */
  @Override
  public void onAutoCompletion() {
    setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    mTextureViewContainer.removeAllViews();
    if (mVideoAllCallBack != null && isCurrentMediaListener()) {
      mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
    }
  }

  /**
   * Unlike the library's listener, this takes no what and extra codes, so one error cannot be told
   * from another.
   */
  @Override
  public void onError() {
    setStateAndUi(CURRENT_STATE_ERROR);
  }

  @Override
  public void onSurface(Surface surface) {
    getGSYVideoManager().setDisplay(surface);
  }

  @Override
  public int getCurrentVideoWidth() {
    return getGSYVideoManager().getVideoWidth();
  }

  @Override
  public int getCurrentVideoHeight() {
    return getGSYVideoManager().getVideoHeight();
  }

  public void onVideoPause() {
    if (mCurrentState == CURRENT_STATE_PLAYING) {
      getGSYVideoManager().pause();
      setStateAndUi(CURRENT_STATE_PAUSE);
    }
  }

  /** MediaPlayer keeps its place while paused, so there is no need to seek back to it. */
  public void onVideoResume(boolean seek) {
    if (mCurrentState == CURRENT_STATE_PAUSE) {
      getGSYVideoManager().start();
      setStateAndUi(CURRENT_STATE_PLAYING);
    }
  }

  /** The start button: starts, pauses a playing video or resumes a paused one. */
  protected void clickStartIcon() {
    if (mCurrentState == CURRENT_STATE_PLAYING) {
      onVideoPause();
      if (mVideoAllCallBack != null) {
        mVideoAllCallBack.onClickStop(mOriginUrl, mTitle, this);
      }
    } else if (mCurrentState == CURRENT_STATE_PAUSE) {
      onVideoResume(false);
      if (mVideoAllCallBack != null && mIfCurrentIsFullscreen) {
        mVideoAllCallBack.onClickResumeFullscreen(mOriginUrl, mTitle, this);
      } else if (mVideoAllCallBack != null) {
        mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
      }
    } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
      startPlayLogic();
      if (mVideoAllCallBack != null) {
        mVideoAllCallBack.onClickStartIcon(mOriginUrl, mTitle, this);
      }
    }
  }

  protected void touchDoubleUp() {
    clickStartIcon();
  }

  /** Seeks to where a drag on the surface ended. */
  protected void touchSurfaceUp() {
    if (mChangePosition) {
      mChangePosition = false;
      getGSYVideoManager().seekTo(mSeekTimePosition);
    }
  }

  private boolean onSurfaceTouch(View surface, MotionEvent event) {
    if (mLockCurScreen) {
      return true;
    }
    mGestures.onTouchEvent(event);
    int duration = getGSYVideoManager().getDuration();
    float deltaX = event.getX() - mDownX;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        mDownX = event.getX();
        mChangePosition = false;
        mSeekStart = getGSYVideoManager().getCurrentPosition();
        break;
      // Only horizontal drags seek here; the library also turns vertical drags into volume and
      // brightness changes, which this stub ignores.
      case MotionEvent.ACTION_MOVE:
        if ((mIfCurrentIsFullscreen || mIsTouchWiget)
            && Math.abs(deltaX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
          mChangePosition = true;
        }
        if (mChangePosition) {
          int position = mSeekStart + (int) (deltaX * duration / Math.max(1, surface.getWidth()));
          mSeekTimePosition = Math.max(0, Math.min(duration, position));
          showProgressDialog(deltaX, time(mSeekTimePosition), mSeekTimePosition, time(duration), duration);
        }
        break;
      case MotionEvent.ACTION_UP:
        touchSurfaceUp();
        break;
      default:
    }
    return true;
  }

  protected static String time(int ms) {
    // Minutes are never folded into hours, so 3725000 ms reads 62:05; the library's own formatter
    // shows hours as well.
    return String.format(Locale.ROOT, "%02d:%02d", ms / 60000, ms / 1000 % 60);
  }

  public void release() {
    if (isCurrentMediaListener()) {
      releaseVideos();
    }
  }

  protected void releaseVideos() {
    getGSYVideoManager().release();
  }

  protected int getFullId() {
    return GSYVideoManager.FULLSCREEN_ID;
  }

  public boolean backFromFull(Context context) {
    return GSYVideoManager.backFromWindowFull(context);
  }

  /** The fullscreen player while one is shown, else this one. */
  public GSYBaseVideoPlayer getCurrentPlayer() {
    View frame = contentOf(getContext()).findViewById(getFullId());
    return frame == null ? this : (GSYBaseVideoPlayer) ((ViewGroup) frame).getChildAt(0);
  }

  /** The stand-in covers the activity's content; it leaves the action and status bars alone. */
  public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
    FrameLayout frame = new FrameLayout(context);
    frame.setId(getFullId());
    GSYBaseVideoPlayer full = takeOver(context, frame, new FrameLayout.LayoutParams(-1, -1), true);
    resolveFullVideoShow(context, full, frame);
    return full;
  }

  public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
    return takeOver(getContext(), new FrameLayout(getContext()),
        new FrameLayout.LayoutParams(size.x, size.y, Gravity.END | Gravity.BOTTOM), false);
  }

  /**
   * Only paints the frame black; the library's version also sets up orientation handling for the
   * fullscreen player.
   */
  protected void resolveFullVideoShow(Context context, GSYBaseVideoPlayer player, FrameLayout frame) {
    frame.setBackgroundColor(Color.BLACK);
  }

  /** A new player of this class, shown in frame over the content, plays on from where this one is. */
  private GSYBaseVideoPlayer takeOver(Context context, FrameLayout frame, FrameLayout.LayoutParams params,
      boolean full) {
    GSYBaseVideoPlayer player;
    try {
      player = getClass().getConstructor(Context.class).newInstance(context);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(getClass() + " needs a (Context) constructor", e);
    }
    player.mIfCurrentIsFullscreen = full;
    player.setUp(mOriginUrl, mVideoAllCallBack, mNeedLockFull, mIsTouchWiget);
    player.mTitle = mTitle;
    player.mPlayPosition = mPlayPosition;
    player.mPlayTag = mPlayTag;
    frame.addView(player);
    contentOf(context).addView(frame, params);
    GSYVideoViewBridge manager = getGSYVideoManager();
    manager.setLastListener(this);
    manager.setListener(player);
    mTextureViewContainer.removeAllViews();
    player.addTextureView();
    player.setStateAndUi(mCurrentState);
    return player;
  }

  /** Takes back the playback from the fullscreen player, which goes away. */
  @Override
  public void onBackFullscreen() {
    GSYBaseVideoPlayer full = getCurrentPlayer();
    if (full != this) {
      mCurrentState = full.mCurrentState;
      contentOf(getContext()).removeView((View) full.getParent());
    }
    getGSYVideoManager().setListener(this);
    addTextureView();
    setStateAndUi(mCurrentState);
    if (mVideoAllCallBack != null) {
      mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
    }
  }
}
