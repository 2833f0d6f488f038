/*
 * The app's launcher: the settings that the alarm screens read, from res/xml/settings.xml.
 */
package com.android.mideskclock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.settings);
    }
}
