package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose content shimmers, fading down and back up, while the shimmer is started.
 */
public class DBShimmerFrameLayout extends FrameLayout {
    private final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.5f);

    public DBShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
    }

    /** One fade, down or up, lasts this many milliseconds. */
    public void setDuration(int millis) {
        animator.setDuration(millis);
    }

    public void startShimmer() {
        animator.start();
    }

    public void stopShimmer() {
        animator.cancel();
        setAlpha(1f);
    }
}
