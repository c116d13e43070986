/*
 * ScrollView that slides a separate header view up out of sight after enough downward scrolling
 * and back after some upward scrolling. A scroll listener on the window's view tree, present only
 * while attached, sums scroll deltas since the last switch and compares them with the header's
 * current height. setHeaderView must be called before anything happens; show and hide skip when
 * already in that state and otherwise animate the header's translationY.
 */
package net.miletix.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class HeaderHideScrollView extends ScrollView {
    public final static String TAG = "HeaderHideScrollView";
    private boolean mHeaderViewShown = true;
    /**
     * Recorded when the header is set; the scroll logic reads the header's live height instead.
     */
    private int mHeaderViewHeight;
    private View mHeaderView;
    /**
     * Sum of scroll deltas since the last threshold was crossed; positive while scrolling down.
     */
    private int cumulativeDy;
    private int dy;
    /**
     * Last scrollY seen, so each callback computes the change since the previous one.
     */
    private int prevScroll;
    /**
     * Sits on the window's observer only while the view is attached, so a removed view is not
     * kept alive by it.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public HeaderHideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeaderHideScrollView(Context context) {
        super(context);
        initView();
    }



    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        mHeaderViewHeight = mHeaderView.getHeight();
        Log.i(TAG, "mHeaderViewHeight: " + mHeaderViewHeight);
    }


    private void initView() {
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Nothing is tracked until setHeaderView is called.
                if(mHeaderView==null) return;
                dy =  getScrollY()-prevScroll;
                prevScroll=getScrollY();

                cumulativeDy = cumulativeDy+dy;

                // Example with a 120 px header: scrolling down more than 120 px in total hides it,
                // and scrolling up more than 60 px shows it. The sum resets at either threshold
                // even when the header is already in that state.
                if(cumulativeDy>mHeaderView.getHeight()){
                    hideHeaderView();
                    cumulativeDy = 0;
                }if(cumulativeDy < -(mHeaderView.getHeight()/2)){
                    showHeaderView();
                    cumulativeDy = 0;
                }

            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDetachedFromWindow();
    }

    private void showHeaderView() {
        // Repeated triggers in the same direction start no new animation.
        if (mHeaderViewShown) {
            return;
        }

        moveView(0);
        mHeaderViewShown = true;
    }

    private void hideHeaderView() {
        if (!mHeaderViewShown) {
            return;
        }

        moveView(-mHeaderView.getHeight());
        mHeaderViewShown = false;
    }

    private void moveView(float toTranslationY) {
        // Animates from the header's current offset over 200 ms; the hidden offset is minus its
        // height, moving it fully above its laid-out position.
        ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(mHeaderView), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(mHeaderView, translationY);
            }
        });
        animator.start();
    }
}
