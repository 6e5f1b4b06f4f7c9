/*
 * Stores one boolean in the private welcome_pref preferences file. writePreference sets it to
 * true, and checkPreference reports it, giving false until the first write.
 */
package com.welririo.visitor.host.APIandSharedPref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers in its own preferences file that the welcome slides were finished or skipped.
 */
public class PreferenceManager {

    private static final String PREF_NAME = "welcome_pref";
    private static final String KEY_INTRO_DONE = "intro_done";
    SharedPreferences sharedPreferences;

    public PreferenceManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void writePreference() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_INTRO_DONE, true);
        // commit writes synchronously and returns whether it succeeded; the result is ignored
        // here.
        editor.commit();
    }

    public boolean checkPreference() {
        return sharedPreferences.getBoolean(KEY_INTRO_DONE, false);
    }
}
