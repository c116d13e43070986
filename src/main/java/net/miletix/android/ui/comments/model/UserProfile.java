/*
 * Keeps a single user profile with an email and a username, loaded lazily from private shared
 * preferences and written back as JSON. getInstance must run before save, because it is the only
 * place that sets the shared preferences handle. The setters return the same object, so values can
 * be chained and then saved.
 */
package net.miletix.android.ui.comments.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import net.miletix.android.App;

public class UserProfile {

    private static final transient String KEY_SAVED = "saved";

    private static transient UserProfile instance;
    private static transient SharedPreferences preferences;
    private static final transient String TAG = UserProfile.class.getSimpleName();

    private String email, username;

    public static UserProfile getInstance() {
        if(instance == null) {

            // The preferences file is named after the class's simple name, and it is opened only
            // on the first call.
            preferences = App.instance.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
            String userProfileJson = preferences.getString(KEY_SAVED, "");
            // If nothing has been saved yet, the stored value is the empty default, and this
            // produces a blank profile whose fields are null.
            if(TextUtils.isEmpty(userProfileJson)) {
                instance = new UserProfile();
            }
            else {
                instance = new Gson().fromJson(userProfileJson, UserProfile.class);
            }
        }

        return instance;
    }

    public void save() {
        // Gson skips static and transient fields, so only email and username reach the JSON.
        String userProfileJson = new Gson().toJson(this);
        // apply writes the change in the background, and the call returns without waiting.
        preferences.edit().putString(KEY_SAVED, userProfileJson).apply();
    }

    public String getEmail() {
        return email;
    }

    public UserProfile setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public UserProfile setUsername(String username) {
        this.username = username;
        return this;
    }
}
