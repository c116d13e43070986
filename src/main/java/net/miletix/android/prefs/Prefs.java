/*
 * Gathers the string keys under which shared preference values are stored, so writers and readers
 * use identical names; BackgroundWorker, for instance, both saves and reads the WP_NONCE value
 * under its key.
 */
package net.miletix.android.prefs;

/**
 * Keys of the shared preferences that are used in many places.
 */
public class Prefs {

    // nonce returned by the comment ratings request
    public static final String WP_NONCE = "WP_NONCE";

    public static final String VOTED_COMMENTS = "VOTED_COMMENTS";

    // push notification settings
    public static final String PUSH_NOTIF_ENABLED = "PUSH_NOTIF_ENABLED";
    public static final String PUSH_NOTIF_SOUND_ON = "PUSH_NOTIF_SOUND_ON";
    public static final String PUSH_NOTIF_VIBRATE = "PUSH_NOTIF_VIBRATE";
    public static final String PUSH_NOTIF_SOUND = "PUSH_NOTIF_SOUND";


}
