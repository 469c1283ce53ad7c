package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the six settings as strings in the app's SharedPreferences, under the keys "sens",
 * "sire", "vibr", "volu", "loop" and "pass".
 */
public class SettingsReader {
    private final SharedPreferences preferences;

    public SettingsReader(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A fresh install starts from the AppSettings initial values.
        if (!preferences.contains("pass")) {
            saveSettings("" + AppSettings.sensitivity, "" + AppSettings.siren, "" + AppSettings.vibrate,
                    "" + AppSettings.volume, "" + AppSettings.loop, AppSettings.password);
        }
    }

    /**
     * Written synchronously, so a reader made right after sees the new values.
     */
    public void saveSettings(String sens, String sire, String vibr, String volu, String loop, String pass) {
        preferences.edit()
                .putString("sens", sens)
                .putString("sire", sire)
                .putString("vibr", vibr)
                .putString("volu", volu)
                .putString("loop", loop)
                .putString("pass", pass)
                .commit();
    }

    public String getValue(String key) {
        return preferences.getString(key, "");
    }

    /**
     * SharedPreferences holds nothing open; kept for the callers that close their reader.
     */
    public void close() {
    }
}
