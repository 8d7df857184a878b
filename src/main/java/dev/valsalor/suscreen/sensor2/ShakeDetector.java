/*
 * Counts shakes from raw accelerometer events and reports the running count to one listener. A
 * reading counts when its total acceleration exceeds 2.5 g. Readings within 150 ms of the last
 * counted shake are dropped, and a gap of more than 500 ms restarts the count. For example, shakes
 * at t, t+200 and t+400 ms report 1, 2, 3, and one at t+1000 reports 1.
 */
package dev.valsalor.suscreen.sensor2;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	private static final float SHAKE_THRESHOLD = 2.5f;
	private static final int SHAKE_INTERVAL = 150;
	private static final int RESET_INTERVAL = 500;
	private int shakeCount;
	/**
	 * Starts at zero, so the first shake always falls past the reset interval and counts as 1.
	 */
	private long lastShakeTime;
	private ShakeListener listener;

	public interface ShakeListener {
		public abstract void onShake(int shakeCount);
	}

	public void setListener(ShakeListener l) {
		listener = l;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener != null) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// Dividing by standard gravity gives g units, so a device at rest reads about 1 g
				// and only strong motion passes 2.5.
				float gX = x / SensorManager.GRAVITY_EARTH;
				float gY = y / SensorManager.GRAVITY_EARTH;
				float gZ = z / SensorManager.GRAVITY_EARTH;
				float shakeForce = (float) Math.sqrt((gX * gX) + (gY * gY) + (gZ * gZ));
				if (shakeForce > SHAKE_THRESHOLD) {
					long currentTime = System.currentTimeMillis();
					// One physical shake spans several events; this keeps it from being counted
					// more than once within 150 ms.
					if (lastShakeTime + SHAKE_INTERVAL > currentTime) {
						return;
					}
					if (lastShakeTime + RESET_INTERVAL < currentTime) {
						shakeCount = 0;
					}
					lastShakeTime = currentTime;
					shakeCount++;
					listener.onShake(shakeCount);
				}
			}
		}
	}
}
