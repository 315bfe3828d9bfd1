// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.render.view.GSYRenderView): puts the surface a
// player's video is drawn on into the player's container, sized by GSYVideoType's show type.
package com.shuyu.gsyvideoplayer.render.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public class GSYRenderView {
  /** Hears of the surface to draw on, and of null once it is gone. */
  public interface SurfaceListener {
    void onSurface(Surface surface);
  }

  /** Gives the playing video's size, 0 while unknown. */
  public interface VideoSize {
    int getCurrentVideoWidth();

    int getCurrentVideoHeight();
  }

  /** The effect filter, matrix, renderer and mode serve a GL render, which this stand-in has not. */
  public void addView(Context context, ViewGroup container, int rotate, SurfaceListener surfaceListener,
      VideoSize paramsListener, Object effectFilter, float[] matrixGL, Object renderer, int mode) {
    TextureView view = new TextureView(context) {
      @Override
      protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        int type = GSYVideoType.getShowType();
        int vw = type == GSYVideoType.SCREEN_TYPE_16_9 ? 16 : paramsListener.getCurrentVideoWidth();
        int vh = type == GSYVideoType.SCREEN_TYPE_16_9 ? 9 : paramsListener.getCurrentVideoHeight();
        if (type != GSYVideoType.SCREEN_MATCH_FULL && vw > 0 && vh > 0) {
          // Fitting narrows the wider side; filling (SCREEN_TYPE_FULL) widens the narrower one.
          if ((w * vh > h * vw) == (type != GSYVideoType.SCREEN_TYPE_FULL)) {
            w = h * vw / vh;
          } else {
            h = w * vh / vw;
          }
        }
        setMeasuredDimension(w, h);
      }
    };
    view.setRotation(rotate);
    view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surfaceListener.onSurface(new Surface(texture));
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {}

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surfaceListener.onSurface(null);
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
    });
    container.removeAllViews();
    container.addView(view, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
  }
}
