/*
 * A two-tab control in which dragging either tab's handle past a fraction of the view reports a
 * trigger to the listener. onMeasure and onLayout size the view from the handles and hand tab
 * placement to SlideTab. A touch-down on a handle is intercepted and starts tracking, and
 * onTouchEvent then drags the grabbed tab until it either triggers animateSlideAway or is
 * released. The animating flag blocks new grabs until the closing animation calls finishSlide.
 */
package com.evmedor.talkie.common.views.slidetoanswer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.resources.DefaultStyles;
import app.resources.SlideStyleable;
import app.slide.ItemClickListener;

/**
 * A view that lets the user slide one of two tabs, horizontally or vertically, to trigger an action.
 */
public class SlideToAnswerView extends ViewGroup {
    /**
     * Listener interface that is called when the user "grabs" or releases
     * the SlidingTab, and when the user triggers an action by sliding the tab
     * all the way to the left or right.
     */
    private ItemClickListener triggerListener;

    /**
     * Fetched lazily on the first vibrate call.
     */
    private Vibrator vibrator;

    // Vertical or horizontal slider
    private int orientation;

    private boolean enableLeftHint = true;
    private boolean enableRightHint = true;

    /**
     * Which tab is held (0 none, 1 start, 2 end); changes are reported through setGrabbedState.
     */
    private int grabState = GRAB_STATE_NONE;
    private static final int GRAB_STATE_NONE = 0;
    private static final int GRAB_STATE_LEFT = 1;
    private static final int GRAB_STATE_RIGHT = 2;
    /**
     * Set once a drag has triggered, so a later move in the same gesture cannot trigger again.
     */
    private boolean gestureHandled = false;

    /**
     * True from a touch-down on a handle until the tab is released or triggers.
     */
    private boolean tracking;
    private boolean animating;

    // These subcomponents handle the drawing, layout, and animation for the dragged tab
    // and the "other" (untouched) tab.
    private SlideTab grabbedTab;
    /**
     * grabbedTab and otherTab are set on touch-down and cleared on release, while startTab and
     * endTab stay fixed.
     */
    private SlideTab otherTab;
    private SlideTab startTab;
    private SlideTab endTab;

    /**
     * Fraction of the view's span the finger must cross to trigger: 2/3 for the start tab and 1/3
     * for the end tab.
     */
    private float threshold;

    private float density;

    public SlideToAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideToAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Get all XML attributes
        TypedArray a = context.obtainStyledAttributes(attrs, SlideStyleable.slideToAnswerView);
        orientation = a.getInt(SlideStyleable.orientation, 0);

        int leftLayoutId = a.getResourceId(SlideStyleable.leftTabLayout, DefaultStyles.defaultLeftTab);

        int rightLayoutId = a.getResourceId(SlideStyleable.rightTabLayout, DefaultStyles.defaultRightTab);

        a.recycle();

        density = getResources().getDisplayMetrics().density;

        // The view does not inherit a right-to-left layout direction.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        // Start tab from the left or top (0 or 2), end tab from the right or bottom (1 or 3);
        // these directions are fixed here, so setHorizontal later changes only what isHorizontal
        // reports.
        startTab = new SlideTab(this, leftLayoutId, isHorizontal() ? 0 : 2);
        endTab = new SlideTab(this, rightLayoutId, isHorizontal() ? 1 : 3);
    }

    /**
     * what is 1 for the start tab and 2 for the end tab, and is passed to onItemClick after a 40
     * ms vibration.
     */
    private void fireTrigger(int what){
        vibrate(40);
        if(triggerListener != null) {
            triggerListener.onItemClick(this, what);
        }
    }

    /**
     * Puts the finger half a handle inside the visible edge: the end tab's left goes to x -
     * handleWidth/2 and the start tab's right to x + handleWidth/2. For example, with x 200 and
     * handle 60, the end tab's left becomes 170.
     */
    private void moveGrabbedTab(float newX, float newY) {
        // Convert delta to delta-from-center
        SlideTab tab = grabbedTab;

        View view = tab.tabView;
        View handle = tab.handleView;

        if(isHorizontal()){
            int left = (int)newX - view.getLeft();
            left = tab == endTab ? left - handle.getWidth()/2 : left + (handle.getWidth()/2 - view.getWidth());
            view.offsetLeftAndRight(left);
        }else{
            int top = (int)newY - view.getTop();
            top = tab == endTab ? top - handle.getHeight()/2 : top + (handle.getHeight()/2 - view.getHeight());
            view.offsetTopAndBottom(top);
        }

        invalidate();
    }

    /**
     * End of every closing animation: tabs go back and interception is allowed again.
     */
    private void finishSlide(){
        resetTabs();
        animating = false;
    }

    private void resetTabs(){
        startTab.resetPosition(false);
        endTab.resetPosition(false);
        layout(getLeft(), getTop(), getLeft()+getWidth(), getTop()+getHeight());
        invalidate();
    }

    /**
     * An exception from the vibrator is recorded with Crashlytics and not rethrown, so touch
     * handling continues.
     */
    private synchronized void vibrate(final long duration) {
        if(vibrator==null)
            vibrator= (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);

        try{
            vibrator.vibrate(duration);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks only the cross axis with 50 px of slack; horizontally, with height 100, any y with
     * -50 < y < 150 counts.
     */
    private boolean isInsideSlider(float posX, float posY, View v){
        return (isHorizontal() && posY > -50 && posY < v.getHeight() + 50) || (!isHorizontal() && posX > -50 && posX < v.getWidth() + 50);
    }

    /**
     * Reports only real changes, through onItemLongClick with the new state.
     */
    private void setGrabbedState(int newState) {
        if (newState != grabState) {
            grabState = newState;
            if(triggerListener != null) {
                triggerListener.onItemLongClick(this, newState);
            }
        }
    }

    public boolean isHorizontal(){
        return orientation == 0;
    }

    public void setHorizontal(boolean horizontal){
        this.orientation = horizontal ? 0 : 1;
    }

    /**
     * True animates both tabs back with overshoot; false snaps them back and clears animating so
     * grabs work again.
     */
    public void setTabsActive(boolean active){
        startTab.resetPosition(active);
        endTab.resetPosition(active);
        if(!active)
            animating = false;
    }

    /**
     * Sweeps the grabbed tab over 150 ms to dragOffsetX/Y so it covers the view, and fill-after
     * holds it there. For example, a direction 0 tab at left -440 moves by 440.
     */
    void animateSlideAway(final boolean leftTab, final boolean stayAway){
        this.animating = true;
        SlideTab tab = grabbedTab;

        final int playedOutX;
        final int playedOutY;
        playedOutX = tab.dragOffsetX - tab.tabView.getLeft();
        playedOutY = tab.dragOffsetY - tab.tabView.getTop();

        Animation anim = new TranslateAnimation(0, playedOutX, 0, playedOutY);
        anim.setDuration(150);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener hears about the trigger only after the sweep has finished.
                fireTrigger(leftTab ? 1 : 2);

                //keep the tab animated away for a short time
                Animation finish;
                // With stayAway, the swept spot is held for 1 s by a from-equals-to translation
                // and touches are allowed at once. Otherwise the tabs are reset now and fade from
                // half to full alpha over 250 ms; both paths end in resetListener.
                if(stayAway){
                    finish = new TranslateAnimation(playedOutX, playedOutX, playedOutY, playedOutY);
                    finish.setDuration(1000);
                    animating = false;
                }else{
                    finish = new AlphaAnimation(0.5f, 1.0f);
                    finish.setDuration(250);
                    resetTabs();
                }
                finish.setAnimationListener(resetListener);
                // Both tabs receive the same Animation object, which replaces whatever each was
                // playing.
                startTab.playAnimation(finish);
                endTab.playAnimation(finish);
            }
        });

        tab.playAnimation(anim);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        // No new grab while a slide-away runs.
        if (animating)
            return false;

        Rect r1 = new Rect();
        Rect r2 = new Rect();

        //Check touched tab
        startTab.handleView.getHitRect(r1);
        startTab.tabView.getHitRect(r2);
        r1.left += r2.left; r1.right += r2.left;
        r1.top += r2.top; r1.bottom += r2.top;
        boolean startrect = r1.contains((int) x, (int) y);

        endTab.handleView.getHitRect(r1);
        endTab.tabView.getHitRect(r2);
        r1.left += r2.left; r1.right += r2.left;
        r1.top += r2.top; r1.bottom += r2.top;
        boolean endrect = r1.contains((int) x, (int) y);

        // Touches away from both handles pass through unless a drag is already under way.
        if(!tracking && !startrect && !endrect)
            return false;

        if (action == MotionEvent.ACTION_DOWN) {
            tracking = true;
            gestureHandled = false;

            vibrate(30);
            // If both rects contain the touch, the start handle wins.
            if (startrect) {
                grabbedTab = startTab;
                otherTab = endTab;
                threshold = isHorizontal() ? 2.0f / 3.0f : 2.0f / 3.0f;
                setGrabbedState(GRAB_STATE_LEFT);
            } else {
                grabbedTab = endTab;
                otherTab = startTab;
                threshold = isHorizontal() ? 0.3333333f : 0.3333333f;
                setGrabbedState(GRAB_STATE_RIGHT);
            }
            grabbedTab.setPressedState(1);
            // The untouched tab hides past its edge while the other one is dragged.
            otherTab.animateSnapBack();
        }

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Tabs are placed only when the view's bounds change.
        if (!changed)
            return;

        startTab.layoutTab(l, t, r, b);
        endTab.layoutTab(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);

        // Logged with a stack trace but not thrown; measuring continues.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            Log.e("SlidingTab", "SlidingTab cannot have UNSPECIFIED MeasureSpec"
                                + "(wspec=" + widthSpecMode + ", hspec=" + heightSpecMode + ")", new RuntimeException("SlidingTabstack:"));
        }

        startTab.measureTab();
        endTab.measureTab();

        int sw1 = startTab.handleView.getMeasuredWidth();
        int sw2 = endTab.handleView.getMeasuredWidth();
        int sh1 = startTab.handleView.getMeasuredHeight();
        int sh2 = endTab.handleView.getMeasuredHeight();

        int width;
        int height;
        // The spec size acts as a minimum whatever its mode. For example, a horizontal spec of 300
        // with handles of 60 and 60 gives 300, and the height is the taller handle.
        if (isHorizontal()) {
            width = Math.max(widthSpecSize, sw1 + sw2);
            height = Math.max(sh1, sh2);
        } else {
            width = Math.max(sw1, sw2);
            height = Math.max(heightSpecSize, sh1 + sh2);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tracking) {
            return super.onTouchEvent(event);
        }

        final int action = event.getAction();
        final float x = event.getX();
        final float y =event.getY();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (isInsideSlider(x, y, this)) {
                    moveGrabbedTab(x, y);

                    float mainEvent = isHorizontal() ? x : y;
                    float span = isHorizontal() ? getWidth() : getHeight();
                    // For example, width 600 gives 400 for the start tab, which triggers past x
                    // 400, and 200 for the end tab, which triggers below x 200.
                    float thresholdPlace = span * threshold;

                    boolean trigger = false;
                    if(isHorizontal()){
                        trigger = grabbedTab == startTab ? mainEvent > thresholdPlace : mainEvent < thresholdPlace;
                    }else{
                        trigger = grabbedTab == startTab ? mainEvent > thresholdPlace : mainEvent < thresholdPlace;
                    }
                    // Tracking clears here, so the rest of the gesture goes to default handling
                    // and the release branch does not run.
                    if (!gestureHandled && trigger) {
                        gestureHandled = true;
                        tracking = false;
                        grabbedTab.setPressedState(2);

                        boolean left = grabbedTab == startTab;

                        animateSlideAway(left, left ? enableLeftHint : enableRightHint);
                        setGrabbedState(GRAB_STATE_NONE);
                    }
                    break;
                }
                // Leaving the slider area releases the tab
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release: the other tab bounces back in from hiding, and the grabbed tab returns
                // to rest with overshoot.
                tracking = false;
                gestureHandled = false;
                otherTab.animateBounce(true);
                grabbedTab.resetPosition(true);
                grabbedTab = null;
                otherTab = null;
                setGrabbedState(GRAB_STATE_NONE);
                super.invalidate();
                break;
        }
        // After a release or trigger tracking is false, so the event also reaches default
        // handling.
        return !tracking ? super.onTouchEvent(event) : true;
    }

    /**
     * Sets the listener that receives a notification when the user "grabs" or releases
     * the SlidingTab, and when the user triggers an action by sliding the tab
     * all the way to the left or right.
     *
     * @param onTriggerListener Listener, or null to disable listening.
     */
    public void setOnTriggerListener(ItemClickListener onTriggerListener) {
        this.triggerListener = onTriggerListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Clear animation when set to INVISIBLE
        if (visibility != getVisibility() && visibility == View.INVISIBLE) {
            // Only a change to INVISIBLE resets the tabs; GONE leaves them as they are.
            setTabsActive(false);
        }
        super.setVisibility(visibility);
    }

    /**
     * Shared end listener for the closing animations started in animateSlideAway.
     */
    private final Animation.AnimationListener resetListener = new Animation.AnimationListener(){

        @Override
        public void onAnimationEnd(Animation animation) {
            finishSlide();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
    };

}
