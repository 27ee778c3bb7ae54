/*
 * Turns a drag on one of two sliders, laid out along a horizontal or vertical axis, into a trigger
 * once the pointer passes a set fraction of the view's length. onInterceptTouchEvent hit-tests
 * both handles and, on ACTION_DOWN, records grabbedSlider, otherSlider and threshold, then hides
 * the other slider. onTouchEvent moves the grabbed slider's container under the pointer on each
 * ACTION_MOVE. Passing the threshold starts animateToEnd, and its AnimationEndListener receives
 * the end and trigger flags. Releasing, cancelling or leaving the tracking band first restores
 * both sliders. The fields grabbing, triggered and animating carry this state between calls, and
 * while animating is set new touches are not intercepted.
 */
package com.evmedor.talkie.common.ui.slidetoanswer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.evmedor.talkie.common.TriggerListener;
import com.evmedor.talkie.common.SlideLayouts;
import com.evmedor.talkie.common.SlideStyleables;

/**
 * Container for two sliders which can be dragged towards the other end to trigger different actions.
 */
public class SlideToAnswerView extends ViewGroup {

    Slider leftSlider; // left or top
    Slider rightSlider; // right or bottom
    /**
     * Set together with otherSlider on ACTION_DOWN and cleared together on up, cancel or an
     * out-of-band move; animateToEnd reads both.
     */
    private Slider grabbedSlider;
    private Slider otherSlider;

    private TriggerListener listener;
    // 0: nothing grabbed, 1: left slider grabbed, 2: right slider grabbed
    private int grabState = 0;
    /**
     * True from ACTION_DOWN on a handle until release or trigger; while true, interception claims
     * events even off the handles and onTouchEvent tracks moves.
     */
    private boolean grabbing;
    /**
     * Fraction of the width (or height) that the pointer must pass: 2/3 for the left slider and
     * 1/3 for the right. With a width of 300, the left slider triggers past x = 200 and the right
     * below x = 100.
     */
    private float threshold;
    private float density;
    /**
     * Keeps one drag from starting the end animation more than once.
     */
    private boolean triggered = false;
    private Vibrator vibrator;
    /**
     * 0 means horizontal and any other value vertical; setHorizontal writes 1 for vertical.
     */
    private int orientation;

    /**
     * Passed as the trigger flag to animateToEnd when the left or the right slider reaches its
     * threshold.
     */
    private boolean triggerOnLeftEnd = true;
    private boolean triggerOnRightEnd = true;

    /**
     * Set by animateToEnd and cleared by reset and setSlidersEnabled(false); while true,
     * onInterceptTouchEvent returns false.
     */
    boolean animating;

    /**
     * Vibration lengths are in milliseconds, and so is the animation duration.
     */
    private static final long VIBRATE_SHORT = 30;
    private static final int ANIM_DURATION = 150;

    /**
     * Pixels beyond the view's cross-axis edges within which moves still count; it is not scaled
     * by density.
     */
    private static final int TRACKING_MARGIN = 50;

    final Animation.AnimationListener animationListener = new SlideAnimationListener(this);

    public SlideToAnswerView(Context context) {
        this(context, null);
    }

    public SlideToAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideToAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attrs, SlideStyleables.SlideToAnswerView);
        orientation = attributes.getInt(SlideStyleables.SlideToAnswerView_orientation,  0);

        int resId;
        resId = attributes.getResourceId(SlideStyleables.SlideToAnswerView_leftSliderLayout, SlideLayouts.left_slider);
        int rightHandleId;
        rightHandleId = attributes.getResourceId(SlideStyleables.SlideToAnswerView_rightSliderLayout, SlideLayouts.right_slider);

        // The TypedArray is recycled once both layout ids and the orientation have been read.
        attributes.recycle();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;

        // orientation is already read here, so the sliders get index 0/1 when horizontal and 2/3
        // when vertical. setHorizontal called later does not rebuild them.
        leftSlider = new Slider(this, resId, isHorizontal() ? 0 : 2);
        rightSlider = new Slider(this, rightHandleId, isHorizontal() ? 1 : 3);
    }

    /**
     * Resets and re-lays out the sliders before clearing animating, so interception resumes only
     * after both are restored.
     */
    final void reset() {
        resetSliders();
        animating = false;
    }

    final void resetSliders() {
        leftSlider.reset(false);
        rightSlider.reset(false);
        final int l = getLeft();
        final int t = getTop();
        layout(l, t, l + getWidth(), t + getHeight());
        invalidate();
    }

    /**
     * Checks only the cross axis, with strict bounds. When horizontal with a height of 100, y =
     * 140 is inside and y = 160 is outside; x is ignored.
     */
    private boolean isWithinBounds(float x, float y, View view) {
        return (isHorizontal() && y > -TRACKING_MARGIN && y < view.getHeight() + TRACKING_MARGIN) ||
                (!isHorizontal() && x > -TRACKING_MARGIN && x < view.getWidth() + TRACKING_MARGIN );
    }


    /**
     * Vibrates for 40 ms even when no listener is set, then passes the event type on.
     */
    final void notifyTriggered(int triggerEventType) {
        vibrate(40L);
        if (listener != null) {
            listener.onTrigger(this, triggerEventType);
        }
    }

    /**
     * Moves the appropriate handle and tabs for the specified slider to the x, y coordinates given.
     * @param x the x coordinate of the pointer (while dragging)
     * @param y the y coordinate of the pointer (while dragging)
     */
    private void moveGrabbedSlider(float x, float y) {
        // The right slider's container moves so its left edge is the pointer minus half the handle
        // width. The left slider's container moves so its right edge is the pointer plus half the
        // handle width. Example for the left slider: x = 120, handle 40, knob 200 wide at left 0
        // gives delta -60, so the right edge lands at 140.
        View knob = grabbedSlider.container;
        View wrapper = grabbedSlider.handle;

        if (isHorizontal()) {
            int deltaX = (int) x  - knob.getLeft();
            if (grabbedSlider == rightSlider) {
                deltaX -= wrapper.getWidth() / 2;
            } else {
                deltaX = (wrapper.getWidth() / 2 - knob.getWidth()) + deltaX ;
            }
            knob.offsetLeftAndRight(deltaX);
        } else {
            int deltaY = (int) y  - knob.getTop();
            if (grabbedSlider == rightSlider) {
                deltaY -=wrapper.getHeight() / 2;
            } else {
                deltaY = (wrapper.getHeight() / 2 - knob.getHeight()) + deltaY;
            }
            knob.offsetTopAndBottom(deltaY);
        }
        invalidate();
    }

    /**
     * Notifies the listener only when the state actually changes, so repeated resets to 0 are
     * silent.
     */
    private void setGrabbedState(int newState) {
        if (newState != grabState) {
            grabState = newState;
            if (listener != null) {
                listener.onGrabbedStateChange(this, grabState);
            }
        }
    }

    /**
     * Fetches the system vibrator on first use and caches it; the method is synchronized around
     * that lazy lookup.
     */
    private synchronized void vibrate(long duration) {
        if (vibrator == null) {
            vibrator = (android.os.Vibrator)
                    getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(duration);
    }

    public boolean isHorizontal() {
        return orientation == 0;
    }

    /**
     * Both sliders are reset with the flag. Disabling also clears animating; enabling leaves it as
     * it is.
     */
    public void setSlidersEnabled(boolean enabled) {
        leftSlider.reset(enabled);
        rightSlider.reset(enabled);
        if (!enabled) {
            animating = false;
        }
    }

    /**
     * animating is set first so touches are ignored during the move. The grabbed slider is
     * translated linearly over ANIM_DURATION to its targetLeft and targetTop, and fillAfter holds
     * it at the end.
     */
    void animateToEnd(boolean leftEnd, final boolean trigger) {
        animating = true;

        final Slider grabbed = grabbedSlider;
        final Slider hidden = otherSlider;

        if (isHorizontal()) {
            int handleRightEnd = grabbed.container.getRight();
            int handleWidth = grabbed.container.getWidth();
            final int l = grabbed.container.getLeft();
            int right = getWidth();
        }

        // For example, with targetLeft 250 and a container left of 180, deltaX is 70. The listener
        // receives both deltas.
        final int deltaX = grabbed.targetLeft - grabbed.container.getLeft();
        final int deltaY = grabbed.targetTop - grabbed.container.getTop();

        // Animate the grabbed slider to its target position
        final Animation anim = new TranslateAnimation(0, deltaX, 0, deltaY);
        anim.setDuration(ANIM_DURATION);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        anim.setAnimationListener(new AnimationEndListener(this, leftEnd, trigger, deltaX, deltaY));
        grabbed.startAnimation(anim);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED spec is only logged; measuring continues using the spec sizes.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            Log.e("SlidingTab", "SlidingTab cannot have UNSPECIFIED MeasureSpec"
                            + "(wspec=" + widthSpecMode + ", hspec=" + heightSpecMode + ")",
                    new RuntimeException("SlidingTab"+"stack:"));
        }

        // The sliders must be measured before their handles' measured sizes are read below.
        leftSlider.measure();
        rightSlider.measure();

        int leftTabWidth = leftSlider.handle.getMeasuredWidth();
        int rightTabWidth = rightSlider.handle.getMeasuredWidth();
        int leftTabHeight = leftSlider.handle.getMeasuredHeight();
        int rightTabHeight = rightSlider.handle.getMeasuredHeight();

        int width = 0;
        int height = 0;

        // Along the axis the size is the larger of the spec size and the two handles together:
        // with a spec of 300 and handles of 80 and 90, the width is 300. Across the axis it is the
        // larger handle.
        if (isHorizontal()) {
            width = Math.max(widthSpecSize, leftTabWidth + rightTabWidth);
            height = Math.max(leftTabHeight, rightTabHeight);
        } else {
            width = Math.max(leftTabWidth, rightTabWidth);
            height = Math.max(heightSpecSize, leftTabHeight + rightTabHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lay out both sliders when the bounds change
        if (changed) {
            // l, t, r and b are this view's bounds in its parent's coordinates, passed unchanged
            // to both sliders.
            leftSlider.layout(l, t, r, b);
            rightSlider.layout(l, t, r, b);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handled = false;

        int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        // Ignore touches while the sliders animate
        if (animating) return false;
        // Each handle's hit rect is relative to its container, so it is shifted by the container's
        // left and top. A handle at 10..60 inside a container at left 200 tests 210..260.
        Rect r = new Rect();
        Rect sr = new Rect();
        leftSlider.handle.getHitRect(r);
        leftSlider.container.getHitRect(sr);
        r.left += sr.left;
        r.right += sr.left;
        r.top += sr.top;
        r.bottom += sr.top;
        boolean leftHandle = r.contains((int) x, (int) y);

        rightSlider.handle.getHitRect(r);
        rightSlider.container.getHitRect(sr);
        r.left += sr.left;
        r.right += sr.left;
        r.top += sr.top;
        r.bottom += sr.top;
        boolean rightHandle = r.contains((int) x, (int) y);

        // Returning false here leaves the event uncaptured.
        if (!grabbing && !leftHandle && !rightHandle) {
            // Didn't touch either handle
            return handled;
        }

        // Only ACTION_DOWN changes state; any other action reaching here is still claimed, so
        // later events go to onTouchEvent.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                grabbing = true;
                triggered = false;

                vibrate(VIBRATE_SHORT);
                // If the point lies on both handles, the left slider wins.
                if (leftHandle) {
                    grabbedSlider = leftSlider;
                    otherSlider = rightSlider;
                    threshold = isHorizontal() ? .66666667f : .66666667f;
                    setGrabbedState(1);
                } else {
                    grabbedSlider = rightSlider;
                    otherSlider = leftSlider;
                    threshold = isHorizontal() ? .3333333f : .3333333f;
                    setGrabbedState(2);
                }
                // The grabbed slider gets state 1 on grab and state 2 once its threshold is
                // passed.
                grabbedSlider.setState(1);
                otherSlider.hide();
                break;

        }
        handled = true;
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (grabbing) {
            int action = event.getAction();
            final float x = event.getX();
            final float y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Only track the pointer while it stays close to the view
                    if (isWithinBounds(x, y, this)) {
                        moveGrabbedSlider(x, y);
                        // Compares the pointer's coordinate along the axis with threshold times
                        // the view's length.
                        float position = isHorizontal() ? x : y;
                        float target = threshold * (isHorizontal() ? getWidth() : getHeight());
                        boolean thresholdReached;
                        if (isHorizontal()) {
                            // The left slider triggers when the position exceeds the target, and
                            // the right slider when it falls below it; vertical uses the same rule
                            // on y.
                            thresholdReached = (grabbedSlider == leftSlider)
                                    ? (position > target) : position < target;
                        } else {
                            thresholdReached = (grabbedSlider == leftSlider)
                                    ? (position > target) : position < target;
                        }
                        // grabbing is cleared here, so later events in this gesture fall to
                        // super.onTouchEvent while grabbedSlider stays set for the animation.
                        if (!triggered && thresholdReached) {
                            triggered = true;
                            grabbing = false;
                            grabbedSlider.setState(2);
                            boolean isLeft = grabbedSlider == leftSlider;
                            animateToEnd(isLeft, isLeft ? triggerOnLeftEnd : triggerOnRightEnd);
                            setGrabbedState(0);
                        }
                        break;
                    }
                    // Intentionally fall through - we're outside tracking rectangle
                case MotionEvent.ACTION_UP:
                // The other slider is shown again and the grabbed one reset before both references
                // are cleared, since each call still needs them.
                case MotionEvent.ACTION_CANCEL:
                    grabbing = false;
                    triggered = false;

                    otherSlider.show(true);
                    grabbedSlider.reset(true);
                    grabbedSlider = null;
                    otherSlider = null;
                    setGrabbedState(0);
                    super.invalidate();

                    break;
            }
        }
        // Returns true while a drag is still active; otherwise View's default handling decides.
        return grabbing || super.onTouchEvent(event);
    }

    /**
     * Only changes orientation; the slider indices chosen in the constructor stay as they are.
     */
    public void setHorizontal(boolean horizontal) {
        orientation = horizontal ? 0 : 1;
    }

    public void setOnTriggerListener(TriggerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Reset the sliders when the view becomes invisible.
        if (visibility != getVisibility() && visibility == View.INVISIBLE) {
            setSlidersEnabled(false);
        }
        super.setVisibility(visibility);
    }
}
