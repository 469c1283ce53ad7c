/*
 * Robolectric tests that start My_Service through a ServiceController, move the paused main looper
 * past its ten-second wait, and send fake accelerometer events through the shadow SensorManager.
 * Each test sets the static AppSettings first, because the service reads sensitivity, siren, loop
 * and vibrate from them when an event arrives. The helpers must run in the order start,
 * waitTenSeconds, move.
 */
package com.pelbebex.donottouch.myphone.donttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class My_ServiceTest {
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;

    /** Starts the service on a phone with an accelerometer, siren "man" looping. */
    private ServiceController<My_Service> start(int sensitivity, boolean vibrate) {
        // Gives every data source 50 ms of media and no preparation delay, so the shadow
        // MediaPlayer can load and start a raw siren.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(50, 0));
        AppSettings.sensitivity = sensitivity;
        // Index 7 of DetectionController's siren list is R.raw.man.
        AppSettings.siren = 7;
        AppSettings.setVibrate(vibrate);
        AppSettings.loop = true;
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // Without this sensor, getDefaultSensor in startWatching would find no accelerometer to
        // register for.
        sensors.addSensor(accelerometer);
        // onStartCommand only posts startWatching 10 seconds ahead on the main looper, so no
        // listener is registered yet.
        return Robolectric.buildService(My_Service.class).create().startCommand(0, 1);
    }

    private static void waitTenSeconds() {
        // Moves the main looper's clock on by ten seconds, which runs startWatching and registers
        // the service as a listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The phone, lying flat, is moved up with this acceleration beside gravity. */
    private void move(float acceleration) {
        // The vector (0, 0, g + a) has length g + a, so the service computes a movement of about
        // a, for example 8 for move(8).
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH + acceleration}).setTimestamp(1).build());
    }

    @Test
    public void movementAfterTenSecondsSoundsTheSirenUntilStopped() {
        ServiceController<My_Service> controller = start(50, true);
        My_Service service = controller.get();
        // This is still inside the ten seconds, so no listener receives the event.
        move(8);
        assertNull(service.soundPlayer.player);
        waitTenSeconds();
        // At sensitivity 50 the threshold is (101 - 50) / 10 = 5.1, and 2 is below it.
        move(2);
        assertNull(service.soundPlayer.player);

        // 8 is above 5.1, so the service unregisters, plays siren 7 and, with vibrate on, starts
        // the repeating vibration.
        move(8);
        MediaPlayer player = service.soundPlayer.player;
        assertEquals(R.raw.man, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertTrue(shadowOf(service.vibrator).isVibrating());

        controller.destroy();
        // onDestroy calls stopSiren, which stops and releases the player, so the player ends in
        // the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(shadowOf(service.vibrator).isVibrating());
    }

    @Test
    public void higherSensitivityTriggersOnSmallerMovementWithoutVibrateWhenUnset() {
        // Sensitivity 90 gives a threshold of (101 - 90) / 10 = 1.1, so a movement of 2 now sets
        // the alarm off.
        My_Service service = start(90, false).get();
        waitTenSeconds();
        move(2);
        assertTrue(service.soundPlayer.player.isPlaying());
        assertFalse(shadowOf(service.vibrator).isVibrating());
    }

    @Test
    public void stoppingTheServiceStopsWatching() {
        ServiceController<My_Service> watching = start(50, true);
        waitTenSeconds();
        assertTrue(sensors.hasListener(watching.get()));
        watching.destroy();
        assertFalse(sensors.hasListener(watching.get()));

        // This service is destroyed before the ten seconds pass, so onDestroy removes the posted
        // startWatching and the wait registers nothing.
        ServiceController<My_Service> waiting = start(50, true);
        waiting.destroy();
        waitTenSeconds();
        assertFalse(sensors.hasListener(waiting.get()));
    }
}
