package net.miletix.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.miletix.android.R;
import net.miletix.android.model.Post;

public class Utils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago the date was, in Bosnian: "prije 5 min", "prije 3 h", "prije 2 dana"; a week
     * or more gives the date itself.
     */
    public static String getTimeSpan(Date date) {
        long span = System.currentTimeMillis() - date.getTime();
        if (span < MINUTE) {
            return "upravo sada";
        } else if (span < HOUR) {
            return "prije " + span / MINUTE + " min";
        } else if (span < DAY) {
            return "prije " + span / HOUR + " h";
        } else if (span < 7 * DAY) {
            return span < 2 * DAY ? "jučer" : "prije " + span / DAY + " dana";
        }
        return new SimpleDateFormat("dd.MM.yyyy.").format(date);
    }

    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Shows a view that was kept GONE (an ad slot that has loaded), fading it in.
     */
    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        view.startAnimation(fadeIn);
    }

    /**
     * Posted, since setRefreshing on a layout that has not been laid out yet shows nothing.
     */
    public static void setSwipeLayoutRefreshing(final SwipeRefreshLayout layout, final boolean refreshing) {
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refreshing);
            }
        });
    }

    public static String getFormattedDate(String date) {
        return Post.getFormattedDate(date);
    }

    public static void showAffirmativeToast(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        snackbar.show();
    }

    /**
     * Whether the content behind the uri can be read (a chosen ringtone may have been deleted).
     */
    public static boolean isAccessible(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) return false;
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getNameFromUri(Uri uri) {
        return uri.getLastPathSegment();
    }
}
