/*
 * Hosts SearchFragment in this screen's content area, under a toolbar set as the action bar.
 */
package net.miletix.android.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.miletix.android.R;

/**
 * Hosts SearchFragment, which puts its SearchView into this screen's toolbar.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Only on first creation: after recreation, the fragment manager restores the existing
        // SearchFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_search_content, new SearchFragment())
                    .commit();
        }
    }
}
