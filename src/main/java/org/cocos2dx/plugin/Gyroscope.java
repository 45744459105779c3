/*
 * Tracks device orientation from accelerometer and magnetic-field readings. startGyroscope
 * registers one shared static listener for both sensors. Each event stores the latest reading, and
 * once both kinds exist getOritation fills the shared Vec3 that the getData methods return as
 * strings. All state is static, so each new instance replaces the context and resets data.
 * isGyroscopeAvailable reports the gyroscope feature flag, and the InterfaceShare methods do
 * nothing.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Hashtable;

public class Gyroscope implements InterfaceShare {
    private static boolean hasGyroscope = false;
    private static float[] values;
    static private Vec3 data;
    static private float[] gravity;
    static private float[] geomagnetic;
    static private float[] rotationMatrix;
    static private Context mContext = null;
    static private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Copied because the system may reuse the event's array for later events.
                gravity = event.values.clone();
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.clone();
            }
            getOritation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
	/**
	 * Must run before startGyroscope or the getters, which use mContext and data.
	 */
	public Gyroscope(Context context){
        mContext = context;
        hasGyroscope = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        data = new Vec3();
	}

    public static void getOritation() {
        // Nothing is computed until both sensors have reported at least once; until then the
        // getters return 0.0.
        if (gravity != null && geomagnetic != null) {
            rotationMatrix = new float[9];
            values = new float[3];
            SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
            // getOrientation writes azimuth, pitch and roll in radians into values, which become
            // x, y and z.
            SensorManager.getOrientation(rotationMatrix, values);
            data.x = values[0];
            data.y = values[1];
            data.z = values[2];
        }
    }

    public String getDataX() {
        return String.valueOf(data.x);
    }

    public String getDataY() {
        return String.valueOf(data.y);
    }

    public String getDataZ() {
        return String.valueOf(data.z);
    }

    /**
     * Both sensors use the same listener at the game rate, so the single unregister in
     * stopGyroscope removes both.
     */
    public void startGyroscope() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopGyroscope() {
        ((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(listener);
	}

	public boolean isGyroscopeAvailable() {
        return hasGyroscope;
    }

    static class Vec3 {
        public float x;
        public float y;
        public float z;

        public Vec3() {
            x = 0;
            y = 0;
            z = 0;
        }
    }

	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

	}

	public void share(Hashtable<String, String> cpInfo) {

	}

	public String getSDKVersion() {
		return null;
	}

	public String getPluginVersion() {
		return null;
	}

	public void setDebugMode(boolean debug) {

	}

}
