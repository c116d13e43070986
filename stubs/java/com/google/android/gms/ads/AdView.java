/*
 * Stand-in for Google Mobile Ads' AdView: loadAd fetches nothing; it shows a plain grey "Oglas"
 * placeholder and reports onAdLoaded on the main thread, so the app's own slot code runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the library's AdView, this never reports onAdFailedToLoad, and every call ends in
     * onAdLoaded.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getChildCount() == 0) {
                    TextView placeholder = new TextView(getContext());
                    placeholder.setText("Oglas");
                    placeholder.setTextColor(Color.DKGRAY);
                    placeholder.setBackgroundColor(Color.LTGRAY);
                    placeholder.setGravity(Gravity.CENTER);
                    placeholder.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
                    addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * These are empty here, while the library pauses, resumes and destroys its ad view.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
