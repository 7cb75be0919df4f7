/*
 * An Animation that, on each frame, writes layout params placed linearly between a start frame and
 * a target frame. The start frame is read from the view's params when the animation is built, not
 * when it starts.
 */
package com.alsator.p865.view.controls;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view's frame from where it is to the target frame.
 */
public class FrameAnimation extends Animation {
    private final View _view;
    private final CustomView.Rect _frameFrom;
    private final CustomView.Rect _frameTo;

    public FrameAnimation(View view, CustomView.Rect frame) {
        _view = view;
        // Captured once, here. Any move of the view between construction and start is ignored, and
        // the animation begins from this stale frame.
        _frameFrom = CustomView.Rect.fromLayoutParams(view.getLayoutParams());
        _frameTo = frame;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Each value is from + (to - from) * t, truncated to an int; going from left 0 to 100 at t
        // 0.25 gives 25. These params bypass CustomView.setFrame, so no bounds listener hears of
        // the change.
        _view.setLayoutParams(new CustomView.Rect(
                (int) (_frameFrom.left() + (_frameTo.left() - _frameFrom.left()) * interpolatedTime),
                (int) (_frameFrom.top() + (_frameTo.top() - _frameFrom.top()) * interpolatedTime),
                (int) (_frameFrom.width() + (_frameTo.width() - _frameFrom.width()) * interpolatedTime),
                (int) (_frameFrom.height() + (_frameTo.height() - _frameFrom.height()) * interpolatedTime)).toLayoutParams());
    }
}
