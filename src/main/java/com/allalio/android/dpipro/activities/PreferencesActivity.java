/*
 * Shows the preference screen defined in the prefs XML and fills the summary of the version entry
 * with the app name and the installed version name.
 */
package com.allalio.android.dpipro.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.allalio.android.dpipro.R;

public class PreferencesActivity extends PreferenceActivity {
  static final int PREFERENCES_SHOW_CODE = 100;

  private Preference pref_version;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.prefs);

    pref_version = findPreference("pref_version");

    PackageInfo pInfo = null;

    try {
      pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

      String version = pInfo.versionName;
      String app_name = getResources().getString(R.string.app_name);

      // For versionName 2.0 the summary reads the app name followed by " v2.0".
      pref_version.setSummary(String.format("%s v%s", app_name, version));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }
}
