/*
 * Robolectric tests of the settings screen, which also provide helpers that PassActivityTest
 * reuses: launch, store, ShownListener and pressStartStop. Each test writes the settings with
 * store, or clears them, before launch, because the screen fills its controls from the stored
 * settings. The tests then drive the controls, the preview, save, Up and the start/stop dialog.
 * They read back the state of the preferences, AppSettings, MediaPlayer, AudioManager and the
 * started services.
 */
package com.pelbebex.donottouch.myphone.donttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import unnamed.AppSettings;
import unnamed.SettingsReader;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /** Starts the app as the launcher does. */
    static SettingActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the activity that the manifest's launcher entry names. The assertion fails if
        // that entry points anywhere else.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** Stores the settings as the app saves them. */
    static void store(String vibrate, String volume, String password) {
        // Writes all six keys as strings (sensitivity "50", siren "0", loop "true") with a
        // synchronous commit, so the next launch reads them.
        new SettingsReader(RuntimeEnvironment.getApplication()).saveSettings("50", "0", vibrate, volume, "true", password);
    }

    /** Records whether the interstitial was shown. */
    static class ShownListener implements InterstitialAdListener {
        /**
         * Set by onInterstitialDisplayed, which the ad's show() calls synchronously.
         */
        boolean shown;

        public void onInterstitialDisplayed(Ad ad) {
            shown = true;
        }

        public void onInterstitialDismissed(Ad ad) {
        }

        public void onError(Ad ad, AdError adError) {
        }

        public void onAdLoaded(Ad ad) {
        }

        public void onAdClicked(Ad ad) {
        }

        public void onLoggingImpression(Ad ad) {
        }
    }

    @Test
    public void launcherOpensSettingsWithNativeAd() {
        SettingActivity activity = launch();
        // Nine entries, matching the nine sounds in DetectionController's list.
        assertEquals(9, ((Spinner) activity.findViewById(R.id.spinner_soundID)).getCount());
        LinearLayout container = activity.findViewById(R.id.native_ad_container);
        // The NativeAd used here reports itself loaded inside loadAd, so the ad view and its
        // AdChoicesView are expected to be in place right after setup.
        assertEquals(1, container.getChildCount());
        LinearLayout header = activity.findViewById(R.id.ll_header);
        assertTrue(header.getChildAt(header.getChildCount() - 1) instanceof AdChoicesView);
    }

    @Test
    public void firstRunOpensOnInitialValuesAndUpClosesIt() {
        // Clearing the preferences recreates a first run, so SettingsReader's constructor saves
        // the current AppSettings values and the screen shows those.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        int sensitivity = AppSettings.sensitivity;
        boolean vibrate = AppSettings.vibrate;
        SettingActivity activity = launch();
        assertEquals(sensitivity, ((SeekBar) activity.findViewById(R.id.seekBar_sens)).getProgress());
        assertEquals(vibrate, ((CheckBox) activity.findViewById(R.id.checkBox_vibrate)).isChecked());

        // The Up button, android.R.id.home, is expected to finish the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveStoresTheControlsAndANewLaunchShowsThem() {
        store("true", "3", "");
        SettingActivity activity = launch();
        // The music stream's maximum as Robolectric's AudioManager reports it. The volume bar is
        // expected to use the same maximum.
        int max = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ((SeekBar) activity.findViewById(R.id.seekBar_sens)).setProgress(70);
        ((SeekBar) activity.findViewById(R.id.seekBar_Volume)).setProgress(max - 1);
        ((Spinner) activity.findViewById(R.id.spinner_soundID)).setSelection(8);
        ((CheckBox) activity.findViewById(R.id.checkBox_vibrate)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.checkBoxLoop)).setChecked(false);
        // Save is expected to copy the controls into AppSettings and the preferences, then finish
        // the screen.
        activity.findViewById(R.id.button_set_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(70, AppSettings.sensitivity);
        assertFalse(AppSettings.loop);

        // Zeroing the static makes the relaunch prove that the 70 comes from the stored
        // preferences and not from what save left in memory.
        AppSettings.sensitivity = 0;
        activity = launch();
        SeekBar volumeBar = activity.findViewById(R.id.seekBar_Volume);
        assertEquals(max, volumeBar.getMax());
        assertEquals(max - 1, volumeBar.getProgress());
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.seekBar_sens)).getProgress());
        assertEquals(8, ((Spinner) activity.findViewById(R.id.spinner_soundID)).getSelectedItemPosition());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox_vibrate)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxLoop)).isChecked());
    }

    @Test
    public void previewPlaysTheSelectedSirenUntilPressedAgainSavedOrLeft() {
        // Gives every data source 50 ms of media and no preparation delay, so the preview's
        // MediaPlayer can load and start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(50, 0));
        store("true", "3", "");
        SettingActivity activity = launch();
        Button preview = activity.findViewById(R.id.buttonPreview);
        ((Spinner) activity.findViewById(R.id.spinner_soundID)).setSelection(2);
        preview.performClick();
        MediaPlayer player = activity.soundPlayer.player;
        // Spinner position 2 maps to index 2 of the siren list, R.raw.siren3.
        assertEquals(R.raw.siren3, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals("Stop preview", preview.getText().toString());

        preview.performClick();
        // A second press is expected to stop and release the player, putting it in the END state,
        // and to restore the label.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("Preview siren", preview.getText().toString());

        preview.performClick();
        player = activity.soundPlayer.player;
        // Saving while a preview plays is expected to release that player as well.
        activity.findViewById(R.id.button_set_save).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Built without the launcher intent. The check follows both Up and destroy, so it passes
        // if either one releases the preview.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        controller.get().findViewById(R.id.buttonPreview).performClick();
        player = controller.get().soundPlayer.player;
        controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Presses the start/stop dialog's button, after checking its label. */
    static void pressStartStop(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the dialog's title, so a different dialog would fail here instead of being
        // clicked.
        assertEquals("Start or stop detect", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(label, button.getText().toString());
        button.performClick();
        // Runs the work that the button's click left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startStopWithoutPasswordStartsAndStopsTheService() {
        store("true", "3", "");
        SettingActivity activity = launch();
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        activity.findViewById(R.id.buttonStartStop).performClick();
        pressStartStop("Start");
        // Starting is expected to set the music stream to the stored volume, 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Robolectric records startService calls, and this reads the next recorded one.
        assertEquals(My_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("service start after 10 seconds. you can close application.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.detecting);

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, My_Service.class);
        // Robolectric's ActivityManager lists only the services set here. Listing My_Service as
        // running means the next press of the button is expected to offer Stop.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        activity.findViewById(R.id.buttonStartStop).performClick();
        pressStartStop("Stop");
        assertEquals(My_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(AppSettings.detecting);

        activity.setVolume(99);
        // Asking for 99, above the stream's maximum, must leave the volume at getMaxVolume().
        assertEquals(activity.getMaxVolume(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
