/*
 * Loads a URL passed through the intent into a full-screen WebView, with an up arrow that finishes
 * the activity. show() is the way in, since it writes the extra that onCreate reads back.
 */
package net.miletix.android.ui.prefs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one web page (the privacy policy) inside the app.
 */
public class SimleWebViewActivity extends AppCompatActivity {

    /**
     * Key shared by show() and onCreate for the page URL.
     */
    private static final String EXTRA_URL = "EXTRA_URL";

    public static void show(Activity activity, String url) {
        Intent intent = new Intent(activity, SimleWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar() returns null when the theme has no action bar, so this line needs
        // a theme that gives the activity one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = new WebView(this);
        // Links of the page open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes rather than navigating to a parent screen, so the user goes back to
        // whichever activity called show().
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
