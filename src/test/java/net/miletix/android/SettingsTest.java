/*
 * Checks the settings screen and the send-news drawer item, both reached by drawer position
 * through SavedPostsTest.chooseInDrawer. PrefsActivity is built from the intent the drawer
 * recorded. Its preferences are driven by calling their change and click listeners directly rather
 * than through views. The second test compares a working mail intent with the toast shown once
 * nothing can take it.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;

import net.miletix.android.prefs.Prefs;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.prefs.PrefsActivity;
import net.miletix.android.ui.prefs.SimleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    @Test
    public void settingsShowAndChangeTheirValues() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer items are chosen by position, so a change in the drawer's order changes what 5
        // and 4 open.
        SavedPostsTest.chooseInDrawer(main, 5); // "Postavke"
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());

        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
        assertEquals(App.instance.getString(R.string.preferences), prefs.getSupportActionBar().getTitle());
        // A framework PreferenceFragment lives in the platform fragment manager, not the support
        // one.
        PreferenceFragment screen = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((CheckBoxPreference) screen.findPreference(Prefs.PUSH_NOTIF_ENABLED)).isChecked());
        assertEquals("2.1.8", screen.findPreference("APP_VERSION").getSummary());

        Preference sound = screen.findPreference(Prefs.PUSH_NOTIF_SOUND);
        // An empty ringtone value means silence, and reading PUSH_NOTIF_SOUND_ON with a default of
        // true proves that false was really stored.
        sound.getOnPreferenceChangeListener().onPreferenceChange(sound, "");
        assertEquals(App.instance.getString(R.string.silent), sound.getSummary());
        assertFalse(App.instance.prefs.getBoolean(Prefs.PUSH_NOTIF_SOUND_ON, true));
        // A ringtone URI is stored as it is, and its summary is expected to be the last segment,
        // zvono. The sound flag, read with a default of false, must now be true.
        sound.getOnPreferenceChangeListener().onPreferenceChange(sound, "content://media/internal/audio/media/zvono");
        assertEquals("zvono", sound.getSummary());
        assertTrue(App.instance.prefs.getBoolean(Prefs.PUSH_NOTIF_SOUND_ON, false));
        assertEquals("content://media/internal/audio/media/zvono", App.instance.prefs.getString(Prefs.PUSH_NOTIF_SOUND, ""));

        click(screen, "FEEDBACK");
        Intent mail = shadowOf(prefs).getNextStartedActivity();
        assertEquals("mailto:feedback@news-portal.example", mail.getDataString());
        assertEquals("Povratna informacija, verzija 2.1.8", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(screen, "PRIVACY_POLICY");
        Intent policy = shadowOf(prefs).getNextStartedActivity();
        // The web view of the policy page is the first child of its content frame.
        SimleWebViewActivity page = Robolectric.buildActivity(SimleWebViewActivity.class, policy).setup().get();
        assertEquals("http://news-portal.example/privacy-policy",
                shadowOf((WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void sendNewsOpensMailOrSaysThereIsNoApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SavedPostsTest.chooseInDrawer(main, 4); // "Pošalji vijest"
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:redakcija@news-portal.example?subject="));

        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves, so the second choice must end in the no-app toast.
        shadowOf(App.instance).checkActivities(true);
        SavedPostsTest.chooseInDrawer(main, 4);
        assertEquals(App.instance.getString(R.string.no_app_available), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calls the preference's click listener directly; a preference without one would throw
     * NullPointerException.
     */
    private static void click(PreferenceFragment screen, String key) {
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }
}
