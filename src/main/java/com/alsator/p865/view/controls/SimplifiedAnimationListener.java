/*
 * Subclass it and override only the callback that is needed, such as onAnimationEnd; the others
 * remain no-ops.
 */
package com.alsator.p865.view.controls;

import android.view.animation.Animation;

/**
 * An AnimationListener whose methods do nothing, so that users override only what they need.
 */
public class SimplifiedAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
