/*
 * Robolectric tests of the password screen as the settings screen uses it. openFrom presses a
 * SettingActivity button, checks the mode string in the intent that the button started, and builds
 * PassActivity on that intent. pressOk then hands PassActivity's result back to the settings
 * screen by hand. Settings pass between the two screens through SharedPreferences, written by
 * SettingActivityTest.store, and through the static AppSettings fields.
 */
package com.pelbebex.donottouch.myphone.donttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppSettings;
import unnamed.SettingsReader;

@RunWith(RobolectricTestRunner.class)
public class PassActivityTest {
    /** Presses the settings screen's button and opens the password screen it asks for. */
    private PassActivity openFrom(SettingActivity settings, int button, String mode) {
        settings.findViewById(button).performClick();
        // Robolectric records the intent instead of starting the activity, so the test builds
        // PassActivity from that same intent.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(mode, request.getStringExtra(""));
        return Robolectric.buildActivity(PassActivity.class, request).setup().get();
    }

    private static String latestMessage() {
        // The text of the latest dialog's message view, which holds the outcome the screen
        // reports.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the dialog's ok and hands PassActivity's result back to the settings screen. */
    private static void pressOk(PassActivity pass, SettingActivity settings) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work the click left queued on the main looper, so that finishing and the result
        // are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pass.isFinishing());
        assertEquals("newpasssaved", shadowOf(pass).getResultIntent().getStringExtra("fromchildapp^"));
        // The test delivers PassActivity's result to the settings screen itself, with request code
        // 0.
        settings.onActivityResult(0, shadowOf(pass).getResultCode(), shadowOf(pass).getResultIntent());
    }

    private static String storedPassword() {
        // A fresh reader sees what the screens stored, because saveSettings commits synchronously.
        return new SettingsReader(RuntimeEnvironment.getApplication()).getValue("pass");
    }

    @Test
    public void newPasswordIsStoredAndReturnedToSettings() {
        // No password is stored, so the password button is expected to open the screen in
        // "newpass" mode.
        SettingActivityTest.store("true", "3", "");
        SettingActivity settings = SettingActivityTest.launch();
        SettingActivityTest.ShownListener ad = new SettingActivityTest.ShownListener();
        // This replaces the screen's own interstitial listener. The ad's show() calls
        // onInterstitialDisplayed synchronously, so shown is already set by the time the button
        // press returns.
        settings.interstitialAd.setAdListener(ad);
        PassActivity pass = openFrom(settings, R.id.buttonPassword, "newpass");
        assertTrue(ad.shown);
        assertEquals(View.VISIBLE, pass.newPassLayout.getVisibility());
        assertEquals(View.GONE, pass.oldPassLayout.getVisibility());

        pass.newPassField.setText("secret");
        pass.confirmPassField.setText("secret");
        pass.newPassOkButton.performClick();
        assertEquals("Password saved successfully", latestMessage());
        pressOk(pass, settings);
        assertEquals("secret", storedPassword());
        assertTrue(AppSettings.hasPassword);
        // The stored volume of 3 is expected in AppSettings once the settings screen has handled
        // the result.
        assertEquals(3, AppSettings.volume);
    }

    @Test
    public void differentOrEmptyFieldsStoreNothing() {
        SettingActivityTest.store("true", "3", "");
        PassActivity pass = openFrom(SettingActivityTest.launch(), R.id.buttonPassword, "newpass");
        // Two cases, fields that differ and both fields empty: each gives the same message and
        // stores nothing.
        for (String[] fields : new String[][]{{"secret", "other"}, {"", ""}}) {
            pass.newPassField.setText(fields[0]);
            pass.confirmPassField.setText(fields[1]);
            pass.newPassOkButton.performClick();
            assertEquals("These passwords don't match or empty Try again? ", latestMessage());
        }
        // The password is still the empty one that store wrote.
        assertEquals("", storedPassword());
    }

    @Test
    public void noNeedPasswordDeletesIt() {
        SettingActivityTest.store("true", "3", "secret");
        SettingActivity settings = SettingActivityTest.launch();
        assertTrue(AppSettings.hasPassword);
        // The screen is built directly in "newpass" mode, because with a password set the button
        // asks for the old one instead, as the next test shows.
        PassActivity pass = Robolectric.buildActivity(PassActivity.class,
                new Intent(settings, PassActivity.class).putExtra("", "newpass")).setup().get();
        pass.noNeedPassButton.performClick();
        assertEquals("Password deleted successfully", latestMessage());
        pressOk(pass, settings);
        assertEquals("", storedPassword());
        assertFalse(AppSettings.hasPassword);
    }

    @Test
    public void changingThePasswordChecksTheOldOne() {
        SettingActivityTest.store("true", "3", "secret");
        PassActivity pass = openFrom(SettingActivityTest.launch(), R.id.buttonPassword, "oldpass+p");
        pass.enterPassField.setText("wrong");
        pass.enterPassOkButton.performClick();
        assertEquals("Incorrect password", latestMessage());
        // After a wrong password the new-password fields stay hidden (INVISIBLE). After the right
        // one they show and the old-password fields become GONE.
        assertEquals(View.INVISIBLE, pass.newPassLayout.getVisibility());

        pass.enterPassField.setText("secret");
        pass.enterPassOkButton.performClick();
        assertEquals(View.VISIBLE, pass.newPassLayout.getVisibility());
        assertEquals(View.GONE, pass.oldPassLayout.getVisibility());
    }

    @Test
    public void startStopWithPasswordAsksForItFirst() {
        SettingActivityTest.store("true", "3", "secret");
        SettingActivity settings = SettingActivityTest.launch();
        // With a password set, the start/stop button first opens the screen in "oldpass+s" mode.
        PassActivity pass = openFrom(settings, R.id.buttonStartStop, "oldpass+s");
        pass.enterPassField.setText("wrong");
        pass.enterPassOkButton.performClick();
        // A wrong password keeps the screen open. Only the right one finishes it and sets a
        // result.
        assertFalse(pass.isFinishing());

        pass.enterPassField.setText("secret");
        pass.enterPassOkButton.performClick();
        assertTrue(pass.isFinishing());
        settings.onActivityResult(0, shadowOf(pass).getResultCode(), shadowOf(pass).getResultIntent());
        // After the result, the settings screen is expected to show the start/stop dialog with
        // Start, which turns detection on.
        SettingActivityTest.pressStartStop("Start");
        assertTrue(AppSettings.detecting);
    }
}
