/*
 * A custom ViewGroup with three handles: the user drags a center handle along one axis onto a left
 * or right handle to pick a target. The constructor reads the orientation and three drawables from
 * styled attributes and wraps each drawable in a TabHandle; onMeasure and onLayout size and place
 * the handles and record borderRect spanning the outer two. onInterceptTouchEvent starts a grab
 * when DOWN lands on the center handle. onTouchEvent then moves it on MOVE, scales outer handles
 * as the center's midpoint enters or leaves them, and on UP or on leaving borderRect either
 * records a target and plays the dismiss animation or bounces the center back. hitRect is reused
 * for every hit test, so each contains() check must follow its own getBounds() call.
 */
package com.evmedor.talkie.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class DragingTab extends ViewGroup{
	/**
	 * 缩放动画使用的比例, 放大值大于 1.0f.
	 */
	private final float normalScaleX = 1.0f;
	/**
	 * enlargeTab scales an outer handle from 1.0 to 1.2 about its center and settleTab reverses
	 * it; both fill after, so the scale persists between the two calls.
	 */
	private final float enlargedScaleX = 1.2f;
	private final float normalScaleY = 1.0f;
	private final float enlargedScaleY = 1.2f;
	private Context context = null;
	private AttributeSet attrs = null;
	private int defStyleAttr = 0;
	private Rect hitRect;
	private Rect borderRect;
	/**
	 * 0 until a trigger; setTriggerTarget stores 1 for the left handle and 2 for the right.
	 */
	int triggerTarget = 0;
	TabHandle centerTab = null;
	TabHandle leftTab = null;
	TabHandle rightTab = null;
	
	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private Drawable centerDrawable;

	/**
	 * Set only in onInterceptTouchEvent on a DOWN inside the center handle; while true,
	 * onTouchEvent processes UP and MOVE and reports the event as handled.
	 */
	private boolean grabbing;
	private int grabbedState;
	/**
	 * These flags remember whether the center midpoint was over an outer handle on the previous
	 * MOVE, so the enlarge and settle animations run once per crossing rather than on every move.
	 */
	private boolean isAboveLeft = false;
	private boolean isAboveRight = false;
	private boolean vertical = true;
	/**
	 * 触发事件的监听器.
	 */
	OnTriggerListener triggerListener;

	public DragingTab(Context context) {
		this (context, null);
	}

	public DragingTab(Context context, AttributeSet attrs) {
		this (context, attrs, 0);
	}

	public DragingTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attribute indices 0 to 3 hold orientation, center, left and right drawables; recycling
		// in finally frees the array even if a read throws.
		final TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, Styleables.DragingTab, 0, 0);
		try {
			vertical = a.getBoolean(0, true);
			centerDrawable = a.getDrawable(1);
			leftDrawable = a.getDrawable(2);
			rightDrawable = a.getDrawable(3);
		} finally {
			a.recycle();
		}
		    
		this.context = context;
		this.attrs = attrs;
		this.defStyleAttr = defStyle;

		hitRect = new Rect();
		borderRect = new Rect();	
	    
		centerTab = new TabHandle(this, centerDrawable);
		leftTab = new TabHandle(this, leftDrawable);
		rightTab = new TabHandle(this, rightDrawable);
	}


	/**
	 * Shifts the center handle so its midpoint sits on the touch coordinate along the active axis
	 * only; e.g. top 100, height 40, y 150 gives an offset of 150-100-20 = 30, so the new top is
	 * 130 and the midpoint is 150.
	 */
	final void moveTabTo(float x, float y) {
        View v = centerTab.view;
		if (!isVertical()) {
            v.offsetLeftAndRight((int) (x) - v.getLeft() - v.getWidth()/2);
		}
		else {
			v.offsetTopAndBottom((int) (y) - v.getTop() - v.getHeight()/2);
		}
        invalidate();
	}

	/**
	 * Recording the target immediately starts the dismiss animation.
	 */
	private void setTriggerTarget(int target) {
		triggerTarget = target;
		dismissHandles();
	}

	private Vibrator vibrator;

	/**
	 * The service is looked up once and cached; synchronized keeps the lazy lookup from running
	 * twice.
	 */
	private synchronized void vibrate(long duration) {
		if (vibrator == null) {
			vibrator = (Vibrator) getContext()
			.getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(duration);
	}

	/**
	 * 复位缩放动画.
	 */
	private void settleTab(TabHandle handle) {
		View tab = handle.view;
		int width = tab.getMeasuredWidth();
		int height = tab.getMeasuredHeight();
		// Pivot at half the measured size, so the handle shrinks around its own center.
		ScaleAnimation an = new ScaleAnimation(enlargedScaleX, normalScaleX, enlargedScaleY, normalScaleY, width/2, height/2);
		an.setDuration(150);
		an.setFillAfter(true);
		handle.view.startAnimation(an);
	}

	/**
	 * trace log.
	 */
	private void logWarning(String msg) {
		Log.w("DragingTab", msg);
	}
	
	/**
	 * 执行复位动画.
	 */
	@SuppressWarnings("deprecation")
	private void snapBackToCenter() {
		// Either branch yields half the view size minus the handle's offset and half the handle
		// size, the distance that centers the handle; e.g. height 400, top 300, handle 40 gives dy
		// = 200-300-20 = -120.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int dx = 0;
		int dy = 0;

		if (isVertical()) {
			if (centerTab.view.getTop() < height/2) {
				dy = height/2 - centerTab.view.getTop() - centerTab.view.getMeasuredHeight()/2;
			}else {
				dy = -(centerTab.view.getTop()) + height/2 - centerTab.view.getMeasuredHeight()/2;
			}
		}
		else {
			if (centerTab.view.getLeft() < width/2) {
				dx = width/2 - centerTab.view.getLeft() - centerTab.view.getMeasuredWidth()/2;
			}else {
				dx = -(centerTab.view.getLeft()) + width/2 - centerTab.view.getMeasuredWidth()/2;
			}
		}
		TranslateAnimation an = new TranslateAnimation(0, dx, 0, dy);
		an.setDuration(200);
		an.setFillAfter(false);
		an.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.bounce_interpolator));
		centerTab.view.startAnimation(an);
		an.setAnimationListener(snapBackListener);
	}

	private final Animation.AnimationListener snapBackListener = new SnapBackAnimationListener(this);
	private final Animation.AnimationListener dismissListener = new DismissAnimationListener(this);

	/**
	 * 放大外侧的handle控件.
	 */
	private void enlargeTab(TabHandle handle) {
		View tab = handle.view;
		int width = tab.getMeasuredWidth();
		int height = tab.getMeasuredHeight();
		ScaleAnimation an = new ScaleAnimation(normalScaleX, enlargedScaleX, normalScaleY, enlargedScaleY, width/2, height/2);
		an.setDuration(150);
		an.setFillAfter(true);
		handle.view.startAnimation(an);
	}

	/**
	 * 执行动画然后隐藏/收起所有的控件.
	 */
	private void dismissHandles() {
		// The center handle is hidden at once; the outer handles then slide apart by 1.1 times the
		// left handle's far edge, e.g. top 0 and height 80 give 88, enough to push the left handle
		// fully past the start edge.
		centerTab.view.setVisibility(View.GONE);

		float dx = (float) (isVertical() ? 0 : (leftTab.view.getLeft()
				+ leftTab.view.getMeasuredWidth()) * 1.1);
		float dy = (float) (isVertical() ? 1.1 * (leftTab.view.getTop() + leftTab.view
				.getMeasuredHeight()) : 0);

		{
			TranslateAnimation an = new TranslateAnimation(0, -dx, 0, -dy);
			an.setDuration(200);
			an.setFillAfter(true);
			leftTab.view.startAnimation(an);
			an.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.anticipate_interpolator));
			// Only the left handle's animation carries dismissListener, so that listener fires
			// once per dismissal, not twice.
			an.setAnimationListener(dismissListener);
		}
		{
			TranslateAnimation an = new TranslateAnimation(0, dx, 0, dy);
			an.setDuration(200);
			an.setFillAfter(true);
			rightTab.view.startAnimation(an);
			an.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.anticipate_interpolator));
		}
	}

	@SuppressWarnings("unused")
	public boolean isVertical() {
		return vertical;
	}

	@SuppressWarnings("unused")
	public int getGrabbedState() {
		return grabbedState;
	}

	/**
	 * @return An OnTriggerListener that can listen to what the user does with this widget.
	 */
	@SuppressWarnings("unused")
	public OnTriggerListener getOnTriggerListener() {
		return triggerListener;
	}

	/**
	 * Always returns true, so every gesture is routed to onTouchEvent; only a DOWN within the
	 * center handle's bounds starts a grab, with a 30 ms vibration.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int act = event.getAction();
		final float eventX = event.getX();
		final float eventY = event.getY();
		boolean anyHandledTouch = true;
		
		centerTab.getBounds(hitRect);
	    final boolean centerContainsEvent = hitRect.contains((int) eventX, (int) eventY);

		switch (act) {
		case MotionEvent.ACTION_DOWN:
			logWarning("DOWN");
			if (centerContainsEvent) {
				vibrate(30);
				grabbing = true;
			}
			break;
		}
		anyHandledTouch = true;		
		return anyHandledTouch;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The integer is a slot code passed to TabHandle.layout; the center uses 2, while the
		// outer handles use 4 and 5 when vertical and 1 and 3 otherwise.
		centerTab.layout(l, t, r, b, 2);
		
		if (isVertical()) {
			leftTab.layout(l, t, r, b, 4);
			rightTab.layout(l, t, r, b, 5);
		}
		else {
			leftTab.layout(l, t, r, b, 1);
			rightTab.layout(l, t, r, b, 3);
		}
		
		if (isVertical()) {
			// The box runs from the left handle's top-left to the right handle's bottom-right; a
			// MOVE whose touch point leaves it ends the grab.
			borderRect = new Rect(leftTab.getLeft(), leftTab.getTop(), rightTab.getRight(), rightTab.getBottom());
		}
		else {
			borderRect = new Rect(leftTab.getLeft(), leftTab.getTop(), rightTab.getRight(), rightTab.getBottom());
		}	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize =  MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);
				
		// An UNSPECIFIED spec is only logged, with an exception attached for its stack trace, and
		// measuring then continues with the given sizes.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
			Log.e("SlidingTab", "SlidingTab cannot have UNSPECIFIED MeasureSpec"
					+ "(wspec=" + widthSpecMode + ", hspec=" + heightSpecMode + ")", 
					new RuntimeException("DragingTabstack:"));        	
		}

		centerTab.measure();
		leftTab.measure();
		rightTab.measure();
	    
	    setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    boolean handled = false;
	    final int act = event.getAction();
	    final float x = event.getX();
	    final float y = event.getY();
		// Hit tests against the outer handles use the center handle's midpoint, not the finger
		// position, while the border test below uses the raw touch point.
		int tipX = centerTab.view.getLeft() + centerTab.view.getMeasuredWidth()/2;
		int tipY = centerTab.view.getTop() + centerTab.view.getMeasuredHeight()/2;
		
	    leftTab.getBounds(hitRect);
	    final boolean overLeftTab = hitRect.contains(tipX, tipY);
	    rightTab.getBounds(hitRect);
	    final boolean overRightTab = hitRect.contains(tipX, tipY);
	    
	    final boolean bordersContainsEvent = borderRect.contains((int) x, (int) y);

	    if (grabbing) {    	
	    	switch (act) {
	    	case MotionEvent.ACTION_UP:
				logWarning("UP");
	    		vibrate(30);
	    		grabbing = false;
	    		// On release the overlap at that moment decides the target; with neither handle
	    		// covered the center bounces back.
	    		if (overLeftTab) {
	    			logWarning("LEFT");
	    			setTriggerTarget(1);
	    			break;
	    		}
	    		else if (overRightTab) {
	    			logWarning("RIGHT");
	    			setTriggerTarget(2);
	    			break;
	    		}
				if(!isAboveLeft && !isAboveRight)
					snapBackToCenter();
	    		break;

	    	case MotionEvent.ACTION_MOVE:
				moveTabTo(x, y);

				// The isAbove flags read here still hold the previous MOVE's state, because they
				// are updated only after this block.
				if (!bordersContainsEvent) {
					logWarning("mBordersRect=" + Boolean.toString(bordersContainsEvent));
					logWarning("mIsAboveLeft=" + Boolean.toString(isAboveLeft));
					logWarning("mIsAboveRight=" + Boolean.toString(isAboveRight));
					grabbing = false;
					if (isAboveLeft) {
						logWarning("LEFT");
						setTriggerTarget(1);
					}
					else if (isAboveRight) {
						logWarning("RIGHT");
						setTriggerTarget(2);
					}
					if(!isAboveLeft && !isAboveRight) // 未触发，复位动画
						snapBackToCenter();
				}
				
				// The else-if lets at most one handle start enlarging per move event.
				if (overLeftTab && !isAboveLeft) {
					logWarning("under left (bottom)");
					isAboveLeft = true;
					 // 放大.
					enlargeTab(leftTab);
				}
				else if (overRightTab && !isAboveRight) {	
					logWarning("under right (top)");
					isAboveRight = true;
					 // 放大.
					enlargeTab(rightTab);
				}

				if (!overLeftTab && isAboveLeft) {
					logWarning("out of left (bottom)");
					isAboveLeft = false;
					settleTab(leftTab);
				}
				else if (!overRightTab && isAboveRight) {
					logWarning("out of right (top)");
					isAboveRight = false;
					settleTab(rightTab);
				}
	    		break;
	    	}
	    }
	    // While grabbing the event counts as handled; once a grab ends, the superclass decides.
	    handled = grabbing || super.onTouchEvent(event);    
	    return handled;
	}
	
	public void setGrabbedState(int newState) {
		// Listeners are notified only when the state actually changes, so repeated equal values
		// fire nothing.
		if (newState != grabbedState) {
			grabbedState = newState;
			if (triggerListener != null) {
				triggerListener.onGrabbedStateChanged(this, grabbedState);
			}
		}
	}
	
	public void setOnTriggerListener(OnTriggerListener listener) {
		triggerListener = listener;
	}

	public void setVertical(boolean isVertical) {
		this.vertical = isVertical;
	}

}
