package net.miletix.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import net.miletix.android.db.DatabaseHelper;

/**
 * Holds what the whole app shares: the database, the default preferences and the tab font.
 */
public class App extends Application {
    private static final String TAG = App.class.getSimpleName();

    public static App instance;
    public static DatabaseHelper db;

    public SharedPreferences prefs;
    public Typeface tfSansRegular;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        instance = this;
        db = new DatabaseHelper(this);
        // The same store as the settings screen, so WP_NONCE and VOTED_COMMENTS sit beside them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Post.CSS_STYLE loads the same file for the post body.
        tfSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
