package com.pelbebex.donottouch.myphone.donttouchmyphone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;

import unnamed.AppSettings;
import unnamed.DetectionController;

/**
 * Watches the accelerometer from 10 seconds after its start and sounds the siren when the phone
 * is moved. The higher the sensitivity (0-100), the smaller the movement that sets it off.
 */
public class My_Service extends Service implements SensorEventListener {
    public Handler handler = new Handler(Looper.getMainLooper());
    public SensorManager sensorManager;
    public DetectionController soundPlayer;
    public Vibrator vibrator;

    public final Runnable startWatching = new Runnable() {
        @Override
        public void run() {
            sensorManager.registerListener(My_Service.this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        soundPlayer = new DetectionController(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.postDelayed(startWatching, 10000);
        return START_STICKY;
    }

    /**
     * Sets off the alarm when the acceleration, less gravity, passes the threshold, then stops
     * watching: the alarm goes on until the service is stopped.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double movement = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        if (movement > (101 - AppSettings.sensitivity) / 10.0) {
            sensorManager.unregisterListener(this);
            soundPlayer.playSiren(AppSettings.getSirenIndex());
            if (AppSettings.isVibrate()) {
                vibrator.vibrate(new long[]{0, 1000, 500}, 0);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(startWatching);
        sensorManager.unregisterListener(this);
        soundPlayer.stopSiren();
        vibrator.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
