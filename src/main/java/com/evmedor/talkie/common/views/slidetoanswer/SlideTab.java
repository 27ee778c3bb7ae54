/*
 * Builds one draggable tab inside a parent ViewGroup and places it mostly past one edge, so that
 * only a strip around its handle shows. The parent calls measureTab while measuring and
 * layoutTab(l, t, r, b) while laying out. That call fills the bound, rest and drag-offset fields,
 * which resetPosition, animateSnapBack, animateBounce and the parent's slide-away then read.
 * Direction 0 or 1 slides along x from the start or end, and 2 or 3 slides along y;
 * setPressedState pushes visual state onto the background and icon drawables.
 */
package com.evmedor.talkie.common.views.slidetoanswer;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources.ViewIds;

class SlideTab {

    // State variable
    private int pressedState = 0;

    // Various dimensions
    private int trackHeight;
    /**
     * Visible depth of the tab at rest, taken first from the handle's measured size and then
     * refined from its hit rectangle in layoutTab(l, t, r, b).
     */
    private int trackWidth;

    /**
     * Position at which the tab sits fully hidden beyond its edge; the snap-back and bounce
     * animations move to and from it.
     */
    private int restTop;
    private int restLeft;

    private int leftBound;
    private int rightBound;

    private int topBound;
    private int bottomBound;

    /**
     * Laid-out size; along the slide axis it is the measured size plus the parent's size, so the
     * tab can reach across the whole parent.
     */
    private int travelWidth;
    private int travelHeight;

    private final int direction;

    private Rect parentBounds = new Rect();

    // Views
    private View container;
    LinearLayout tabView;
    View handleView;
    private ImageView icon;

    /**
     * Left/top the tab is translated to on a trigger; there the laid-out tab spans the parent from
     * one side to the other.
     */
    int dragOffsetX;
    int dragOffsetY;

    /**
     * Constructor
     *
     * @param container The view that contains this tab.
     * @param tabLayoutId Layout resource id.
     * @param direction Side the tab slides from: 0/1 horizontal start/end, 2/3 vertical start/end.
     */
    SlideTab(ViewGroup container, int tabLayoutId, int direction) {
        this.container = container;
        this.direction = direction;

        //create view
        tabView = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(tabLayoutId, container, false);
        container.addView(tabView);
        handleView = tabView.findViewById(ViewIds.handle);
        icon = (ImageView) tabView.findViewById(ViewIds.icon);
    }

    /**
     * Derives every bound from parentBounds, the measured tab size and the current track size.
     * Example for direction 0, with parent width 400, tab width 100 and trackWidth 60: travelWidth
     * is 500, leftBound -440, rightBound 60 and restLeft -500. So 60 px show at rest, and the rest
     * position lies a further 60 px left, fully hidden.
     */
    private void layoutTab() {
        // Place the tab in the appropriate starting position
        if(direction == 0 || direction == 1){
            topBound = (parentBounds.height() - tabView.getMeasuredHeight()) / 2;
            bottomBound = (parentBounds.height() + tabView.getMeasuredHeight()) / 2;

            restTop = topBound;

            travelWidth = tabView.getMeasuredWidth() + parentBounds.width();
            travelHeight = tabView.getMeasuredHeight();
        }else{
            leftBound = (parentBounds.width() - tabView.getMeasuredWidth()) / 2;
            rightBound = (parentBounds.width() + tabView.getMeasuredWidth()) / 2;

            restLeft = leftBound;

            travelWidth = tabView.getMeasuredWidth();
            travelHeight = tabView.getMeasuredHeight() + parentBounds.height();
        }

        //place the tab outside the container
        if(direction == 0){
            leftBound = trackWidth - travelWidth;
            rightBound = trackWidth;
            restLeft = - tabView.getMeasuredWidth() - parentBounds.width();

            dragOffsetX = 0;
            dragOffsetY = 0;   //drag translation
        }else if(direction == 1){
            // Mirror of direction 0: the left edge sits trackWidth inside the right edge, and the
            // tab extends past that edge.
            leftBound = parentBounds.width() - trackWidth;
            rightBound = travelWidth - trackWidth + parentBounds.width();

            restLeft = parentBounds.width();

            dragOffsetX = parentBounds.width() - travelWidth;
            dragOffsetY = 0;   //drag translation
        }else if(direction == 2){
            topBound = trackHeight - travelHeight;
            bottomBound =  trackHeight;

            restTop = - tabView.getMeasuredHeight() - parentBounds.height();

            dragOffsetX = 0;
            dragOffsetY = 0;   //drag translation
        }else if(direction == 3){
            topBound = parentBounds.height() - trackHeight;
            bottomBound = travelHeight - trackHeight + parentBounds.height();

            restTop = parentBounds.height();

            dragOffsetX = 0;
            dragOffsetY = parentBounds.height() - travelHeight;   //drag translation
        }
    }

    /**
     * Fill-after keeps the tab drawn at the hidden rest spot while its layout stays put, until
     * another animation replaces it or resetPosition(false) clears it.
     */
    void animateSnapBack(){
        int left = restLeft - tabView.getLeft();
        int top = restTop - tabView.getTop();

        Animation anim = new TranslateAnimation(0, left, 0, top);
        anim.setDuration(125);
        anim.setFillAfter(true);
        tabView.startAnimation(anim);
    }

    /**
     * Only the rectangle's width and height are used. Two passes are needed because the handle's
     * hit rectangle is known only after the tab has been laid out once.
     */
    void layoutTab(int l, int t, int r, int b) {
        parentBounds.left = l;
        parentBounds.right = r;
        parentBounds.top = t;
        parentBounds.bottom = b;

        trackWidth = handleView.getMeasuredWidth();
        trackHeight = handleView.getMeasuredHeight();

        // First layout pass to measure contents
        layoutTab();
        tabView.layout(leftBound, topBound, rightBound, bottomBound);

        // Second layout pass in case handle is smaller than the background
        Rect handleBounds = new Rect();
        handleView.getHitRect(handleBounds);

        //set the space to the left/right/top/bottom of the edge of the handle, this is the "edge"
        if(direction == 0){
            // The track becomes the span from the handle's far side to the tab's visible end; for
            // example, a handle left of 430 in a 500-wide tab gives 70.
            trackWidth = travelWidth - handleBounds.left;
        }else if(direction == 1){
            trackWidth = handleBounds.right;
        }else if(direction == 2){
            trackHeight = travelHeight - handleBounds.top;
        }else if(direction == 3){
            trackHeight = handleBounds.bottom;
        }

        layoutTab();
        tabView.layout(leftBound, topBound, rightBound, bottomBound);
    }

    /**
     * UNSPECIFIED on both axes lets the tab take its content size, which layoutTab then reads.
     */
    public void measureTab(){
        tabView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Offsets the layout back to leftBound/topBound. When animating, the 250 ms overshoot starts
     * at the old visual spot (-leftDiff, -topDiff) and ends at the new one; otherwise
     * clearAnimation drops any held snap-back.
     */
    void resetPosition(boolean animate) {
        setPressedState(0);
        tabView.setVisibility(View.VISIBLE);

        int topDiff = topBound - tabView.getTop();
        int leftDiff = leftBound - tabView.getLeft();
        if (leftDiff != 0) {
            tabView.offsetLeftAndRight(leftDiff);
        }
        if (topDiff != 0) {
            tabView.offsetTopAndBottom(topDiff);
        }
        if (animate) {
            Animation anim = new TranslateAnimation(-leftDiff, 0, -topDiff, 0);
            anim.setDuration(250);
            anim.setFillAfter(false);
            anim.setInterpolator(new OvershootInterpolator());
            tabView.startAnimation(anim);
        } else {
            tabView.clearAnimation();
        }
    }

    /**
     * 0 clears the icon state, 1 marks the tab pressed with state_pressed, and 2 sets
     * state_active. The background is dereferenced and the icon drawable is always dereferenced,
     * so the layout must supply both.
     */
    void setPressedState(int grabbedState) {
        tabView.setPressed(grabbedState == 1);

        // Force pressed state on Icon, too
        if (grabbedState == 2) {
            int[] activeState = {android.R.attr.state_active};
            if (tabView.getBackground().isStateful()) {
                tabView.getBackground().setState(activeState);
            }
            icon.getDrawable().setState(activeState);
        } else if (grabbedState == 1) {
            int[] pressedState = {android.R.attr.state_pressed};
            if (tabView.getBackground().isStateful())
                tabView.getBackground().setState(pressedState);
            icon.getDrawable().setState(pressedState);
        } else {
            icon.getDrawable().setState(new int[0]);
        }

        pressedState = grabbedState;
    }

    /**
     * Reverse of animateSnapBack: a 125 ms overshoot from rest back to the laid-out spot without
     * fill-after, which also ends a held snap-back.
     */
    void animateBounce(boolean snapBack) {
        if (snapBack) {
            int left = restLeft - tabView.getLeft();
            int top = restTop - tabView.getTop();

            Animation anim = new TranslateAnimation(left, 0, top, 0);
            anim.setDuration(125);
            anim.setInterpolator(new OvershootInterpolator());
            tabView.startAnimation(anim);
        }
    }

    public void playAnimation(Animation anim) {
        tabView.startAnimation(anim);
    }
}
