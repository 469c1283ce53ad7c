package com.pelbebex.donottouch.myphone.donttouchmyphone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassActivityTest {
    private PassActivity open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassActivity.class).putExtra("", mode);
        return Robolectric.buildActivity(PassActivity.class, intent).setup().get();
    }

    @Test
    public void newpassShowsNewPasswordFields() {
        PassActivity activity = open("newpass");
        assertEquals(View.VISIBLE, activity.newPassLayout.getVisibility());
        assertEquals(View.GONE, activity.oldPassLayout.getVisibility());
    }
}
