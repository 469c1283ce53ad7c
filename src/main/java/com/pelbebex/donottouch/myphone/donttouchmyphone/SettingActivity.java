/*
 * A settings screen for detection. It loads stored values into the static AppSettings, shows them
 * in a spinner, check boxes and seek bars, and writes them back through SettingsReader on save.
 * When a password exists, the password and start/stop buttons go through PassActivity first. Its
 * result comes back in onActivityResult, which either opens the start/stop dialog or reloads
 * settings. That dialog starts or stops My_Service and records the state in AppSettings.detecting,
 * setting the volume first on start. A sound controller previews sirens, and interstitial and
 * native ads are set up in onCreate and destroyed in onDestroy.
 */
package com.pelbebex.donottouch.myphone.donttouchmyphone;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import unnamed.DetectionController;
import unnamed.SettingsReader;

public class SettingActivity extends AppCompatActivity {
    /**
     * Created in the constructor, before onCreate, so the preview button, the save button and
     * onDestroy can always call it.
     */
    public DetectionController soundPlayer;

    //interstial ad
    public InterstitialAd interstitialAd;
    //Native ads
    public LinearLayout nativeAdContainer;
    public LinearLayout nativeAdView;
    public NativeAd nativeAd;

    public SettingActivity() {
        soundPlayer = new DetectionController(this);
    }

    /**
     * The positive button acts on its label. Only the exact label "Start" sets the stream volume
     * from AppSettings.volume, starts My_Service, shows a toast and sets detecting to true; any
     * other label stops the service and sets it to false. Cancel does nothing beyond the dismissal
     * the dialog performs itself. toggleService chooses the label.
     */
    public Dialog createStartStopDialog(String label) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Start or stop detect");
        builder.setPositiveButton(label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (label.equals("Start")) {
                    // The volume is applied before the service starts, so the music stream is
                    // already at the saved level when detection begins.
                    SettingActivity.this.setVolume(AppSettings.volume);
                    SettingActivity.this.startDetectService();
                    Toast.makeText(
                            SettingActivity.this,
                            "service start after 10 seconds. you can close application.",
                            Toast.LENGTH_LONG
                    ).show();
                    AppSettings.detecting = true;
                } else {
                    SettingActivity.this.stopDetectService();
                    AppSettings.detecting = false;
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        return builder.create();
    }

    public final void setupInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fbintertital2));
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

    /**
     * Reads each key as a string. "sens", "sire" and "volu" go through Integer.parseInt, so a
     * non-numeric value throws NumberFormatException. For "vibr" and "loop", only the exact text
     * "false" means false, and "true" or any other text means true. An empty "pass" means no
     * password. The reader is closed at the end, so every call needs a new SettingsReader.
     */
    public void loadSettings(SettingsReader reader) {
        AppSettings.sensitivity = Integer.parseInt(reader.getValue("sens"));
        AppSettings.siren = Integer.parseInt(reader.getValue("sire"));
        if (reader.getValue("vibr").equals("false")) {
            AppSettings.setVibrate(false);
        } else {
            AppSettings.setVibrate(true);
        }

        AppSettings.volume = Integer.parseInt(reader.getValue("volu"));
        if (reader.getValue("loop").equals("false")) {
            AppSettings.loop = false;
        } else {
            AppSettings.loop = true;
        }

        AppSettings.password = reader.getValue("pass");
        if (AppSettings.password.equals("")) {
            AppSettings.hasPassword = false;
        } else {
            AppSettings.hasPassword = true;
        }
        reader.close();
    }

    /**
     * The mode travels under the extra key that PassActivity reads, and request code 0 is the code
     * that onActivityResult checks. The interstitial is shown right after the launch, but only if
     * one is loaded.
     */
    public final void openPassActivity(String type) {
        Intent i = new Intent(this, PassActivity.class);
        i.putExtra("", type);
        startActivityForResult(i, 0);
        showInterstitial();
    }

    /**
     * Walks the running services that ActivityManager reports and matches on the fully qualified
     * class name, returning true at the first match and false if none match.
     */
    public final boolean isServiceRunning(Class<?> serviceClass) {
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clamps only from above. With a maximum of 15, a request of 20 sets 15, while 8 stays 8.
     * FLAG_SHOW_UI makes the system show its volume panel.
     */
    public void setVolume(int volume) {
        if (volume > this.getMaxVolume()) {
            volume = this.getMaxVolume();
        }

        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel or back in PassActivity finishes without setResult, so the result code is
        // RESULT_CANCELED and nothing happens.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //if activity run successfully.
            String result = data.getStringExtra("fromchildapp^");
            // After a correct password in "oldpass+s" mode the start/stop dialog opens. After a
            // password save or delete the settings are reloaded, so password and hasPassword match
            // what is stored.
            if (result.equals("callstartstopdialog")) {
                toggleService();
            } else if (result.equals("newpasssaved")) {
                loadSettings(new SettingsReader(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setings);
        // Settings must be loaded before the widgets below read AppSettings, and the maximum
        // volume must be known before the range of the volume bar is set.
        loadSettings(new SettingsReader(this));
        AppSettings.maxVolume = getMaxVolume();

        setupInterstitialAd(this);
        loadInterstitial();

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupNativeAd();
        // Nine labels. The list position of a label is the siren number that is saved, and the
        // number passed to playSiren.
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new ArrayList() {
            {
                this.add("siren 1");
                this.add("siren 2");
                this.add("siren 3");
                this.add("siren 4");
                this.add("women1");
                this.add("women2");
                this.add("women3");
                this.add("man");
                this.add("dog");
            }
        });
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = this.findViewById(R.id.spinner_soundID);
        spinner.setAdapter(adapter);
        spinner.setSelection(AppSettings.getSirenIndex());
        ((CheckBox) this.findViewById(R.id.checkBox_vibrate)).setChecked(AppSettings.isVibrate());
        ((CheckBox) this.findViewById(R.id.checkBoxLoop)).setChecked(AppSettings.loop);
        this.findViewById(R.id.buttonPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text of the button holds the preview state. "Preview siren" means idle, so a
                // click stops any siren, plays the selected one and changes the label. Any other
                // text stops playback and restores the label.
                if (((Button) SettingActivity.this.findViewById(R.id.buttonPreview)).getText().equals("Preview siren")) {
                    SettingActivity.this.soundPlayer.stopSiren();
                    SettingActivity.this.soundPlayer.playSiren(((Spinner) SettingActivity.this.findViewById(R.id.spinner_soundID)).getSelectedItemPosition());
                    ((Button) SettingActivity.this.findViewById(R.id.buttonPreview)).setText("Stop preview");
                } else {
                    SettingActivity.this.soundPlayer.stopSiren();
                    ((Button) SettingActivity.this.findViewById(R.id.buttonPreview)).setText("Preview siren");
                }

            }
        });
        this.findViewById(R.id.buttonPassword).setOnClickListener(new PasswordButtonListener());
        this.findViewById(R.id.buttonStartStop).setOnClickListener(new StartStopButtonListener());
        Button saveButton = this.findViewById(R.id.button_set_save);
        SeekBar sensBar = this.findViewById(R.id.seekBar_sens);
        sensBar.setProgress(AppSettings.sensitivity);
        SeekBar volumeBar = this.findViewById(R.id.seekBar_Volume);
        // The range is set before the progress, so the saved volume is placed within 0 to the
        // stream maximum.
        volumeBar.setMax(AppSettings.maxVolume);
        volumeBar.setProgress(AppSettings.volume);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any preview, then writes each widget value as a string along with the
                // unchanged password. Vibrate and loop are written as "true" or "false" to match
                // what loadSettings checks. AppSettings is then reloaded from storage so both
                // agree, and the screen closes.
                SettingActivity.this.soundPlayer.stopSiren();
                SeekBar sensitivityBar = SettingActivity.this.findViewById(R.id.seekBar_sens);
                SeekBar volumeSeekBar = SettingActivity.this.findViewById(R.id.seekBar_Volume);
                Spinner soundSpinner = SettingActivity.this.findViewById(R.id.spinner_soundID);
                String vibrate = "false";
                String loop = "false";
                if (((CheckBox) SettingActivity.this.findViewById(R.id.checkBox_vibrate)).isChecked()) {
                    vibrate = "true";
                }

                if (((CheckBox) SettingActivity.this.findViewById(R.id.checkBoxLoop)).isChecked()) {
                    loop = "true";
                }

                SettingsReader writer = new SettingsReader(SettingActivity.this);
                String sensitivity = "" + sensitivityBar.getProgress();
                String siren = "" + soundSpinner.getSelectedItemPosition();
                String volume = "" + volumeSeekBar.getProgress();
                writer.saveSettings(sensitivity, siren, vibrate, volume, loop, AppSettings.password);
                SettingActivity.this.loadSettings(new SettingsReader(SettingActivity.this));
                SettingActivity.this.finish();
            }
        });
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
        // Stops a preview still playing when the screen is left by Up or Back, not by save.
        soundPlayer.stopSiren();
        interstitialAd.destroy();
        nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Gives the maximum index of the music stream, the same stream that setVolume changes. It is
     * stored in AppSettings.maxVolume and bounds the volume bar.
     */
    public int getMaxVolume() {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public final void loadInterstitial() {
        if (interstitialAd != null) {
            if (!interstitialAd.isAdLoaded())
                interstitialAd.loadAd();
        }
    }

    public void showInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }


    public void toggleService() {
        // A running My_Service gives a "Stop" dialog; otherwise the dialog offers "Start".
        this.createStartStopDialog(this.isServiceRunning(My_Service.class) ? "Stop" : "Start").show();
    }


    public final void setupNativeAd() {
        // Same flow as the interstitial: nothing is added to the screen until onAdLoaded runs, and
        // an error leaves the container as the layout defines it.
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

                LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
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

                AdChoicesView adChoicesView = new AdChoicesView(SettingActivity.this, nativeAd, true);
                LinearLayout ll_header = findViewById(R.id.ll_header);
                // The AdChoices view goes into a header on the activity, outside the inflated ad
                // view.
                ll_header.addView(adChoicesView);
                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and call-to-action button take clicks; the media and icon views
                // are handed over for the SDK to fill.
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

    public void startDetectService() {
        // Uses an explicit intent for My_Service; stopDetectService builds the same component, so
        // it stops what this starts.
        startService(new Intent(getBaseContext(), My_Service.class));
    }

    public void stopDetectService() {
        stopService(new Intent(getBaseContext(), My_Service.class));
    }

    public class PasswordButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With a password, the old one is checked first ("oldpass+p"), and after that
            // PassActivity switches to its new-password panel. Without a password it opens
            // straight on that panel.
            if (AppSettings.hasPassword) {
                openPassActivity("oldpass+p");
            } else {
                openPassActivity("newpass");
            }
        }
    }

    public class StartStopButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With a password set, it must be entered before detection is started or stopped.
            if (AppSettings.hasPassword) {
                // On a correct password PassActivity returns "callstartstopdialog", and
                // onActivityResult then calls toggleService.
                openPassActivity("oldpass+s");
            } else {
                toggleService();
            }
        }
    }
}
