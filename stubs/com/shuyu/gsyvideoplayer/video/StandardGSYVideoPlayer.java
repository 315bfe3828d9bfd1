// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer): a player with the
// standard controls, shown by its state and by taps, and hidden again a while after.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public abstract class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {
  private static final int DISMISS_CONTROL_MS = 2500;
  private final Runnable mDismissControl = () -> {
    if (mCurrentState == CURRENT_STATE_PLAYING) {
      hideAllWidget();
      setViewShowState(mBottomProgressBar, VISIBLE);
    }
  };

  public StandardGSYVideoPlayer(Context context) {
    super(context);
  }

  @Override
  protected void setStateAndUi(int state) {
    mCurrentState = state;
    boolean controls = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE
        || state == CURRENT_STATE_AUTO_COMPLETE;
    mTitleTextView.setText(mTitle);
    setViewShowState(mTopContainer, controls ? VISIBLE : INVISIBLE);
    setViewShowState(mBottomContainer, controls ? VISIBLE : INVISIBLE);
    setViewShowState(mStartButton, state == CURRENT_STATE_PREPAREING ? INVISIBLE : VISIBLE);
    setViewShowState(mLoadingProgressBar, state == CURRENT_STATE_PREPAREING ? VISIBLE : INVISIBLE);
    setViewShowState(mThumbImageViewLayout,
        state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_AUTO_COMPLETE ? VISIBLE : INVISIBLE);
    setViewShowState(mBottomProgressBar, INVISIBLE);
    setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    if (mFullscreenButton instanceof ImageView && mEnlargeImageRes != 0) {
      ((ImageView) mFullscreenButton).setImageResource(mIfCurrentIsFullscreen ? mShrinkImageRes : mEnlargeImageRes);
    }
    if (state == CURRENT_STATE_PLAYING) {
      restartTimerTask();
    }
    updateStartImage();
  }

  protected void setViewShowState(View view, int visibility) {
    if (view != null) {
      view.setVisibility(visibility);
    }
  }

  protected void updateStartImage() {
    if (mStartButton != null) {
      mStartButton.setSelected(mCurrentState == CURRENT_STATE_PLAYING);
    }
  }

  protected void hideAllWidget() {
    setViewShowState(mTopContainer, INVISIBLE);
    setViewShowState(mBottomContainer, INVISIBLE);
    setViewShowState(mStartButton, INVISIBLE);
  }

  @Override
  public void onClickUiToggle() {
    if (mBottomContainer.getVisibility() == VISIBLE) {
      hideAllWidget();
    } else {
      setViewShowState(mTopContainer, VISIBLE);
      setViewShowState(mBottomContainer, VISIBLE);
      setViewShowState(mStartButton, VISIBLE);
      setViewShowState(mBottomProgressBar, INVISIBLE);
    }
  }

  @Override
  protected void restartTimerTask() {
    removeCallbacks(mDismissControl);
    postDelayed(mDismissControl, DISMISS_CONTROL_MS);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(mDismissControl);
  }

  @Override
  protected void lockTouchLogic() {
    // Unlike the library, the lock icon's image is not switched between locked and unlocked here.
    mLockCurScreen = !mLockCurScreen;
    if (mLockCurScreen) {
      hideAllWidget();
    }
  }

  /** Shows where a drag on the surface will seek to in the time and the progress bar. */
  @Override
  protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime,
      int totalTimeDuration) {
    // The library pops up a dialog for this; this stub writes into the bottom bar instead, with
    // the bar set as a percentage, so 30000 of 120000 ms gives 25.
    mCurrentTimeTextView.setText(seekTime);
    mTotalTimeTextView.setText(totalTime);
    if (totalTimeDuration > 0) {
      mProgressBar.setProgress(seekTimePosition * 100 / totalTimeDuration);
    }
  }
}
