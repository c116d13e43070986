/*
 * Forces its own measured size to a fixed width-to-height ratio, 16:9 unless changed, shrinking
 * whichever side is too large after subtracting padding, then measures children with exact specs
 * for that size. setAspectRatio stores a new ratio and requests a fresh layout.
 */
package net.miletix.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that locks to a specified aspect ratio.
 */
public class AspectFrameLayout extends FrameLayout {
    private static final String TAG = "AspectFrameLayout";

    /**
     * Zero turns the locking off: onMeasure then passes the parent's specs through unchanged.
     */
    private double mTargetAspect = 16.0 / 9.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        // Negative ratios are rejected; zero is accepted and disables locking.
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }

        // Layout is requested only when the ratio actually changes.
        if (mTargetAspect != aspectRatio) {
            mTargetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthRequired = widthMeasureSpec;
        int heightRequired = heightMeasureSpec;
        if (mTargetAspect > 0) {
            int initialWidth = View.MeasureSpec.getSize(widthRequired);
            int initialHeight = View.MeasureSpec.getSize(heightRequired);

            // no height given: derive it from the width
            if (initialWidth>0 && initialHeight==0){
                // Example: width 1080 with no height at 16:9 gives 1080 / 1.778 = 607.
                initialHeight = (int) (initialWidth / mTargetAspect);
            }

            int horizPadding = getPaddingLeft() + getPaddingRight();
            int vertPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horizPadding;
            initialHeight -= vertPadding;

            // Padding is removed first so the ratio applies to the content area, then added back
            // afterwards.
            double viewAspectRatio = (double) initialWidth / initialHeight;
            double aspectDifference = mTargetAspect / viewAspectRatio - 1.0;

            // Example at 16:9: 1000x1000 gives a positive difference, so width stays 1000 and
            // height becomes 562; 1600x450 does not, so width drops to 800 and height is
            // recomputed as 450. The negated test also sends 0/0 (NaN) here, producing zero width.
            if (!(aspectDifference > 0)) {
                initialWidth = (int) (initialHeight * mTargetAspect);
            }
            initialHeight = (int) (initialWidth / mTargetAspect);
            initialWidth += horizPadding;
            initialHeight += vertPadding;
            // Both sides are made EXACTLY so children are measured against the locked size.
            widthRequired = View.MeasureSpec.makeMeasureSpec(initialWidth, View.MeasureSpec.EXACTLY);
            heightRequired = View.MeasureSpec.makeMeasureSpec(initialHeight, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthRequired, heightRequired);
    }
}
