/*
 * A parallax header for a fragment whose content sits in an ObservableScrollView. setViews stores
 * the views and, when a scroll view is given, registers for scroll and layout callbacks. On each
 * layout pass, updateLayoutHeights sizes the header, spacer and content and then reapplies the
 * scroll effects. On each scroll, the header moves up at half the scroll speed, and the overlay
 * and toolbar fade toward the scrim color that the subclass provides.
 */
package ui.parallax;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;

import app.settings.ScopedFragment;

import com.evmedor.talkie.common.views.ObservableScrollView;

public abstract class ParallaxHeaderFragment extends ScopedFragment implements ObservableScrollView.OnScrollChangedListener {
  private Toolbar toolbar;
  private View headerView;
  private View overlayView;
  private ObservableScrollView scrollView;
  private View spacerView;
  private View footerView;
  private View contentView;

  private int headerHeight = 0;

  public void setViews(Toolbar toolbar,
                View headerView,
                View overlayView,
                ObservableScrollView scrollView,
                View spacerView,
                View footerView,
                View contentView) {
    this.toolbar = toolbar;
    this.headerView = headerView;
    this.overlayView = overlayView;
    this.scrollView = scrollView;
    this.spacerView = spacerView;
    this.footerView = footerView;
    this.contentView = contentView;

    // Callbacks are registered only when a scroll view is given. The layout listener is not
    // removed, so updateLayoutHeights reruns on every global layout pass.
    if(scrollView != null) {
      scrollView.addOnScrollChangedListener(this);
      this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          updateLayoutHeights();
        }
      });
    }
  }


  /**
   * Expects toolbar, header, spacer, footer and content views to be non-null, since all of them
   * are used without checks.
   */
  private void updateLayoutHeights(){
    int toolbarHeight = toolbar.getHeight();

    headerHeight = 0;

    headerHeight = (int) ((float)scrollView.getWidth() / 1.0f);

    // The header is a square of the scroll view's width, capped at two thirds of its height; for
    // example, a 1080×1500 view gives min(1080, 1000) = 1000.
    headerHeight = Math.min(headerHeight, scrollView.getHeight() * 2 / 3);

    ViewGroup.LayoutParams lp = headerView.getLayoutParams();
    // Layout params are set only when the height changes, because setLayoutParams requests a new
    // layout, which fires onGlobalLayout again and would otherwise repeat endlessly.
    if (lp.height != headerHeight) {
      lp.height = headerHeight;
      headerView.setLayoutParams(lp);
    }

    lp = spacerView.getLayoutParams();
    if (lp.height != headerHeight) {
      lp.height = headerHeight;
      spacerView.setLayoutParams(lp);
    }

    // Content fills the scroll view minus the toolbar and footer, with a floor of 0; for example,
    // 1500 - 150 - 200 = 1150.
    int height = Math.max(scrollView.getHeight() - toolbarHeight - footerView.getHeight(), 0);
    lp = contentView.getLayoutParams();
    if (lp.height != height) {
      lp.height = height;
      contentView.setLayoutParams(lp);
    }

    // Reapplies the translation and alpha for the new header height at the current scroll
    // position; the arguments are ignored by onScrollChanged.
    onScrollChanged(0,0);
  }



  protected abstract int getScrimColor();

  protected void updateToolbarAlpha(){
    if (getActivity() == null) {
      return;
    }

    if(scrollView == null){
      return;
    }

    int scrollY = scrollView.getScrollY();

    int toolbarHeight = toolbar.getHeight();

    // The fade starts three toolbar heights before the header's bottom edge. With a 1000 header
    // and a 150 toolbar, start is 550 and stop is 300 with an overlay or 150 without one, so at
    // scrollY 700 alpha is 0.5 or 1.
    int start = headerHeight - toolbarHeight * 3;
    int stop = (toolbarHeight * 3) - (overlayView == null ? toolbarHeight * 2 : toolbarHeight); // if overlay view empty there should be stronger change
    float alpha = (float) Math.min(Math.max(scrollY - start, 0), stop) / stop;

    int color = getScrimColor();
    // Alpha is scaled to 0–255 and truncated, so 0.5 gives 127, combined with the scrim's RGB.
    int finalColor = Color.argb((int)(alpha * 255.0), Color.red(color), Color.green(color), Color.blue(color));

    if(overlayView!=null) {
      overlayView.setBackgroundColor(finalColor);
    }

    // With an overlay, the toolbar stays transparent until the fade is complete and then takes the
    // same color; without an overlay, the toolbar itself carries the fading color.
    if(alpha!=1.0f && overlayView != null){
      toolbar.setBackgroundColor(Color.TRANSPARENT);
    } else {
      toolbar.setBackgroundColor(finalColor);
    }
  }

  @Override
  public void onScrollChanged(int lastY, int scrollY) {
    // The passed value is replaced by the scroll view's own position, so this method needs a
    // non-null scrollView; for example, a scroll of 400 moves the header to -200.
    scrollY = scrollView.getScrollY();

    headerView.setTranslationY(-scrollY / 2f);

    updateToolbarAlpha();
  }
}
