// Stand-in for ENViews (moe.codeest.enviews.ENDownloadView): the loading view a player shows while
// its video prepares.
package moe.codeest.enviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ENDownloadView extends ProgressBar {
  public ENDownloadView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Back to the start, as before a load. */
  public void reset() {
    setProgress(0);
  }
}
