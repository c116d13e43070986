/*
 * Hosts the settings fragment as the whole content of the activity and closes when the toolbar's
 * up arrow is pressed.
 */
package net.miletix.android.ui.prefs;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen; PrefsFragment is a framework PreferenceFragment, hence getFragmentManager().
 */
public class PrefsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start: after recreation the framework restores the fragment on its own,
        // and replacing it again would throw away the restored one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PrefsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
