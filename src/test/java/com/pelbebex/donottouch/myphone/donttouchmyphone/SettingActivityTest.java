package com.pelbebex.donottouch.myphone.donttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.facebook.ads.AdChoicesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void launcherOpensSettingsWithNativeAd() {
        SettingActivity activity = launch();
        assertEquals(9, ((Spinner) activity.findViewById(R.id.spinner_soundID)).getCount());
        LinearLayout container = activity.findViewById(R.id.native_ad_container);
        assertEquals(1, container.getChildCount());
        LinearLayout header = activity.findViewById(R.id.ll_header);
        assertTrue(header.getChildAt(header.getChildCount() - 1) instanceof AdChoicesView);
    }
}
