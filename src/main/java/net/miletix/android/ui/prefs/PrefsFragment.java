/*
 * Builds the settings screen from the preferences XML resource and keeps the notification-sound
 * summary in step with what is stored. onCreate loads the screen, reads the default shared
 * preferences and wires listeners: feedback and privacy entries open an email view or a web page,
 * and the enable and sound entries report to onPreferenceChange. onActivityCreated later sets up
 * the host's action bar and caches the App instance. For the sound entry, onPreferenceChange
 * writes the URI and an on/off flag itself and returns false, so the framework does not store the
 * raw new value over them.
 */
package net.miletix.android.ui.prefs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import net.miletix.android.App;
import net.miletix.android.R;
import net.miletix.android.prefs.Prefs;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.utils.Utils;

public class PrefsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener {

    public static String TAG = "PrefsFragment";
    /**
     * Set only in onActivityCreated, so it is null while onCreate runs.
     */
    App mApp;
    private AppCompatActivity mActivity;
    /**
     * Default shared preferences; read in onCreate to build the sound summary and written by
     * onPreferenceChange for the sound key.
     */
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_prefs, container, false);
        // Each lifecycle callback re-reads the host, so whichever runs first leaves mActivity set;
        // the cast requires an AppCompatActivity host.
        this.mActivity = (AppCompatActivity)getActivity();
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        this.mActivity = (AppCompatActivity)getActivity();

        addPreferencesFromResource(R.xml.preferences);

        
        Log.i(TAG, "onCreate called");


        // Needs mActivity from the line above, because onCreate runs before onCreateView and
        // onActivityCreated.
        prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

        CheckBoxPreference pushNotifEnabledPref = (CheckBoxPreference) findPreference(Prefs.PUSH_NOTIF_ENABLED);
        // Toggles reach onPreferenceChange, which returns true for this key so the framework saves
        // the checkbox value normally.
        pushNotifEnabledPref.setOnPreferenceChangeListener(this);

        // show App version in settings:
        getPreferenceScreen().findPreference("APP_VERSION").setSummary("2.1.8");

        // for send feedback option:
        getPreferenceScreen().findPreference("FEEDBACK").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                // The view intent's data and subject both come from string resources, the subject
                // formatted with the version text.
                emailIntent.setData(Uri.parse(getString(R.string.prefs_feedback_email_ready)));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.prefs_feedback_subject, "2.1.8"));
                startActivity(emailIntent);
                return true;
            }
        });

        getPreferenceScreen().findPreference("PRIVACY_POLICY").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SimleWebViewActivity.show(getActivity(), "http://news-portal.example/privacy-policy");
                return true;
            }
        });

        final Preference pushNotifSoundPref = getPreferenceScreen().findPreference(Prefs.PUSH_NOTIF_SOUND);
        // Sound picks go through onPreferenceChange, which both saves them and refreshes this
        // summary.
        pushNotifSoundPref.setOnPreferenceChangeListener(this);

        // initialize the summary:
        if (prefs.getBoolean(Prefs.PUSH_NOTIF_SOUND_ON, true)) {
            // The on flag defaults to true when never stored, and the URI defaults to the system
            // default notification sound, so a fresh install shows that sound's title.
            Uri notifUri = Uri.parse (prefs
                    .getString(Prefs.PUSH_NOTIF_SOUND, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
            Log.i(TAG, "notifUri=" + notifUri);
            // Any exception while resolving the title is logged and leaves the summary as defined
            // in XML.
            try {
                pushNotifSoundPref.setSummary(
                        RingtoneManager.getRingtone(getActivity(), notifUri).getTitle(getActivity()));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            // With the flag off the stored URI is ignored and the summary reads as silent.
            pushNotifSoundPref.setSummary(getString(R.string.silent));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        this.mActivity = (AppCompatActivity)getActivity();
        this.mApp = (App) mActivity.getApplication();
        
        // Assumes the host has a support action bar; the up arrow is shown beside the preferences
        // title.
        mActivity.getSupportActionBar().setTitle(R.string.preferences);
        mActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The drawer toggle is synced only when the host is MainActivity.
        if (this.getActivity() instanceof MainActivity){
            ((MainActivity)this.getActivity()).mDrawerToggle.syncState();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.i(TAG, "[onPreferenceChange key=" + preference.getKey() + "]");
        // Keys other than the two cases fall through to return false, which rejects the change.
        switch (preference.getKey()) {

            case Prefs.PUSH_NOTIF_ENABLED:
                return true;

            case Prefs.PUSH_NOTIF_SOUND:
                String summary;
                String newValueStr = newValue.toString();
                // An empty value means the user picked silent; only the flag is cleared, so the
                // last URI stays stored.
                if (newValueStr.isEmpty()) {
                    summary = getString(R.string.silent);
                    prefs.edit().putBoolean(Prefs.PUSH_NOTIF_SOUND_ON, false).apply();
                }
                else {
                    Uri uri = Uri.parse(newValueStr);
                    // Only a URI the app can open is handed to RingtoneManager for its title;
                    // otherwise a name is taken from the URI itself.
                    if (Utils.isAccessible (getActivity(), uri)) {
                        Log.i(TAG, "ringtoneUri=" + uri);
                        summary = RingtoneManager.getRingtone(getActivity(), uri).getTitle(getActivity());
                    }
                    else {
                        Log.w(TAG, "Uri not accessible: " + uri);
                        summary = Utils.getNameFromUri(uri);
                    }
                    // URI and flag are written together so the summary logic in onCreate sees a
                    // consistent pair on the next visit.
                    prefs.edit().putString(Prefs.PUSH_NOTIF_SOUND, uri.toString()).putBoolean(Prefs.PUSH_NOTIF_SOUND_ON, true).apply();
                }

                preference.setSummary(summary);
                break;
        }
        // For the sound key, false stops the framework from saving newValue, since both values
        // were already written above.
        return false;
    }


}
