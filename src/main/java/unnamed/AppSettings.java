package unnamed;

/**
 * The settings in memory. The initial values are the first-run defaults, which SettingsReader
 * answers until something is saved.
 */
public class AppSettings {
    public static int sensitivity = 50;
    public static int siren = 0;
    public static boolean vibrate = true;
    public static int volume = 10;
    public static int maxVolume;
    public static boolean loop = true;
    public static String password = "";
    public static boolean hasPassword = false;
    public static boolean detecting = false;

    public static void setVibrate(boolean vibrate) {
        AppSettings.vibrate = vibrate;
    }

    public static boolean isVibrate() {
        return vibrate;
    }

    public static int getSirenIndex() {
        return siren;
    }
}
