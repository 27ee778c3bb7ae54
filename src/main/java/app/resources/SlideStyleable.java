package app.resources;

import com.evmedor.android.wifitalkie_lite.R;

/** The SlideToAnswerView styleable and its attribute indexes, backed by R. */
public abstract class SlideStyleable {
  public static final int[] slideToAnswerView = R.styleable.SlideToAnswerView;
  public static final int orientation = R.styleable.SlideToAnswerView_orientation;
  public static final int leftTabLayout = R.styleable.SlideToAnswerView_leftTabLayout;
  public static final int rightTabLayout = R.styleable.SlideToAnswerView_rightTabLayout;
}
