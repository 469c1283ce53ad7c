/*
 * Lets the user check, set or remove the app password on a screen that SettingActivity opens with
 * a mode string in its intent. onCreate wires the buttons, then showPassLayout picks the
 * old-password or new-password panel from that mode. checkEnteredPassword compares the typed text
 * with AppSettings.password and either finishes with a result or switches to the new-password
 * panel. savePassword writes the current AppSettings values plus the new password through
 * SettingsReader, and the button on its confirmation dialog closes the screen with a result that
 * makes the caller reload settings. Interstitial and native ads from the Facebook ads SDK are
 * created in onCreate and released in onDestroy.
 */
package com.pelbebex.donottouch.myphone.donttouchmyphone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.SettingsReader;

public class PassActivity extends AppCompatActivity {
    public EditText enterPassField, newPassField, confirmPassField;
    public Button enterPassOkButton, enterPassCancelButton, newPassOkButton, newPassCancelButton, noNeedPassButton;
    /**
     * Screen mode. "newpass" shows the new-password panel, and "oldpass+s" and "oldpass+p" show
     * the old-password panel. After a correct password, "oldpass+s" finishes so the caller can
     * start or stop detection, while "oldpass+p" moves on to the new-password panel. Any other
     * value leaves both panels as the layout defines them.
     */
    public String mode = "";
    public LinearLayout newPassLayout, oldPassLayout;
    public InterstitialAd interstitialAd;

    //Native ads
    public LinearLayout nativeAdContainer;
    public LinearLayout nativeAdView;
    public NativeAd nativeAd;

    /**
     * Holds the last saved-password dialog; the deleted-password dialog is kept only in a local
     * variable inside savePassword.
     */
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is read under the same extra key that SettingActivity.openPassActivity writes.
        // showPassLayout and checkEnteredPassword call equals on it, so the extra must be present.
        mode = getIntent().getStringExtra("");
        setContentView(R.layout.password_options_layout);

        // setupInterstitialAd creates the ad object that loadInterstitial checks for; in the
        // reverse order loadInterstitial would find it null and skip loading.
        setupInterstitialAd(this);
        loadInterstitial();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        enterPassField = findViewById(R.id.editText_Enter);
        newPassField = findViewById(R.id.editText_NewPass1);
        confirmPassField = findViewById(R.id.editText_NewPass2);

        enterPassOkButton = findViewById(R.id.btn_enterPass_btn_ok);
        enterPassOkButton.setOnClickListener(new CheckPasswordListener());

        enterPassCancelButton = findViewById(R.id.btn_enterPass_btn_cancel);
        enterPassCancelButton.setOnClickListener(new CancelEnterPasswordListener());

        newPassOkButton = findViewById(R.id.btn_newPass_btn_ok);
        newPassOkButton.setOnClickListener(new SaveNewPasswordListener());

        newPassCancelButton = findViewById(R.id.btn_newPass_btn_cencel);
        newPassCancelButton.setOnClickListener(new CancelNewPasswordListener());

        noNeedPassButton = findViewById(R.id.button_noneedpass);
        noNeedPassButton.setOnClickListener(new SkipPasswordListener());

        newPassLayout = findViewById(R.id.newpass_layout);
        oldPassLayout = findViewById(R.id.oldpass_layout);

        //show layout according mode
        showPassLayout(mode);
        //load native ads
        setupNativeAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Both ad objects are created in onCreate, so they already exist when the screen is
        // destroyed.
        interstitialAd.destroy();
        nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * INVISIBLE keeps the space of the new-password panel in old-password mode, while GONE removes
     * the old panel entirely in new-password mode. checkEnteredPassword calls this again with
     * "newpass" after a correct password in "oldpass+p" mode, which swaps the panels without
     * restarting the screen.
     */
    public final void showPassLayout(String mode) {
        if (mode.equals("newpass")) {
            newPassLayout.setVisibility(View.VISIBLE);
            oldPassLayout.setVisibility(View.GONE);
        } else if (mode.equals("oldpass+s") || mode.equals("oldpass+p")) {
            newPassLayout.setVisibility(View.INVISIBLE);
            oldPassLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void setupInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fbintertital1));
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                // reload the ad
                loadInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
    }

    //set and save password below
    public final void savePassword(String password) {
        // Rewrites the whole settings record. The five other values are taken from AppSettings as
        // they stand and turned into strings, so only the password changes. An empty password
        // means no password, and SettingActivity.loadSettings reads it back as hasPassword false.
        new SettingsReader(this).saveSettings(
                "" + AppSettings.sensitivity,
                "" + AppSettings.siren,
                "" + AppSettings.vibrate,
                "" + AppSettings.volume,
                "" + AppSettings.loop,
                password
        );

        AlertDialog shownDialog;
        // Both branches build the same kind of dialog and differ only in the message and the
        // listener. Both listeners end the screen with "newpasssaved".
        if (password.equals("")) {
            shownDialog = new AlertDialog.Builder(this)
                    .create();
            shownDialog.setTitle("Done");
            shownDialog.setMessage("Password deleted successfully");
            shownDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "ok",
                    new PasswordDeletedListener());
        } else {
            dialog = new AlertDialog.Builder(this)
                    .create();
            dialog.setTitle("Done");
            dialog.setMessage("Password saved successfully");
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "ok",
                    new PasswordSavedListener());
            shownDialog = dialog;
        }
        shownDialog.show();
    }

    /**
     * SettingActivity reads this extra key in onActivityResult, and only when the result code is
     * RESULT_OK. A screen closed through finish() alone reports nothing.
     */
    public final void finishWithResult(String result) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("fromchildapp^", result);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * On a mismatch a warning dialog opens and the screen stays as it is. On a match the mode
     * decides: "oldpass+s" closes with "callstartstopdialog", "oldpass+p" shows the new-password
     * panel, and "newpass" does nothing here. The method returns true on every path.
     */
    public final boolean checkEnteredPassword() {
        if (!AppSettings.password.equals(enterPassField.getText().toString())) {
            AlertDialog warningDialog = new AlertDialog.Builder(this)
                    .create();
            warningDialog.setTitle("WARNING");
            warningDialog.setMessage("Incorrect password");
            warningDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
                    new WarningCloseListener());
            warningDialog.show();
        } else {//password ok call dialog
            if (mode.equals("oldpass+s")) {
                finishWithResult("callstartstopdialog");
            } else if (mode.equals("oldpass+p")) {//allow enterNewpassword
                showPassLayout("newpass");
            }
        }
        return true;
    }

    //cancel,skip listener below
    public class SkipPasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Saving an empty password removes any stored password; the deleted-password dialog
            // then closes the screen.
            savePassword("");
        }
    }

    public class CancelNewPasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closing without setResult leaves the result as RESULT_CANCELED, so SettingActivity
            // ignores it.
            finish();
        }
    }

    public class CancelEnterPasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same as the new-password cancel: no result is set, so the caller takes no action.
            finish();
        }
    }

    //check password
    public class CheckPasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            checkEnteredPassword();
        }
    }

    //save password
    public class SaveNewPasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Saves only when both fields are non-empty and identical. For example, "1234" and
            // "1234" is saved, while "1234" with "1243", or any empty field, shows the mismatch
            // dialog instead.
            if (!newPassField.getText().toString().equals("") && !confirmPassField.getText().toString().equals("") && newPassField.getText().toString().equals(confirmPassField.getText().toString())) {
                savePassword(newPassField.getText().toString());
                // Called after the save dialog has been opened; the interstitial appears only if
                // an ad has finished loading.
                showInterstitial();
            } else {
                AlertDialog mismatchDialog = new AlertDialog.Builder(PassActivity.this)
                        .create();
                mismatchDialog.setTitle("Insert new password");
                mismatchDialog.setMessage("These passwords don't match or empty Try again? ");
                mismatchDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
                        new MismatchCloseListener());
                mismatchDialog.show();
            }
        }

        /**
         * Clears the old-password field and dismisses the dialog, leaving the screen open for
         * another attempt.
         */
        public class MismatchCloseListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enterPassField.setText("");
                dialog.dismiss();
            }
        }
    }

    /**
     * Clears the rejected entry so the next attempt starts from an empty field.
     */
    public class WarningCloseListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            enterPassField.setText("");
            dialog.dismiss();
        }
    }

    /**
     * Ends the screen with "newpasssaved" so that SettingActivity reloads its settings and picks
     * up the new password.
     */
    public class PasswordSavedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            enterPassField.setText("");
            dialog.dismiss();
            finishWithResult("newpasssaved");
            finish();
        }
    }

    /**
     * Sends the same result as a save. The reload in SettingActivity then reads the empty password
     * and sets hasPassword to false.
     */
    public class PasswordDeletedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            enterPassField.setText("");
            dialog.dismiss();
            finishWithResult("newpasssaved");
            finish();
        }
    }

    /**
     * The null check covers calls made before setupInterstitialAd, and isAdLoaded stops a second
     * request while a loaded ad is still waiting.
     */
    public final void loadInterstitial() {
        if (interstitialAd != null) {
            if (!interstitialAd.isAdLoaded())
                interstitialAd.loadAd();
        }
    }


    /**
     * Does nothing when no ad is ready, so callers never wait for one.
     */
    public void showInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * The ad view is built only in onAdLoaded. Until then, or after an error, nothing is added to
     * the container.
     */
    public final void setupNativeAd() {
        nativeAd = new NativeAd(this, getString(R.string.native_fb));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                adError.getErrorMessage();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                nativeAdContainer = findViewById(R.id.native_ad_container);

                LayoutInflater inflater = LayoutInflater.from(PassActivity.this);
                // Inflate the Ad view into the container
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_fbad, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);

                // Create native UI using the ad metadata.
                MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
                AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdSponsoredLabel = nativeAdView.findViewById(R.id.sponsored_label);
                TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // The AdChoices view goes into a header found on the activity, not inside the
                // inflated ad view.
                AdChoicesView adChoicesView = new AdChoicesView(PassActivity.this, nativeAd, true);
                LinearLayout ll_header = findViewById(R.id.ll_header);
                ll_header.addView(adChoicesView);
                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button are registered as clickable. The
                // media and icon views are passed separately for the SDK to fill.
                nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd();
    }

}
