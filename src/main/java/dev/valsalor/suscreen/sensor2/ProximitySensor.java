/*
 * Forwards each proximity sensor reading to one registered listener, and ignores events when no
 * listener is set or the sensor is of another type.
 */
package dev.valsalor.suscreen.sensor2;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ProximitySensor implements SensorEventListener {
	private ProximityListener listener;

	public interface ProximityListener {
		public abstract void onProximity(float distance, float sameDistance);
	}

	public void setListener(ProximityListener l) {
		listener = l;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener != null) {
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				float distance = event.values[0];
				// The first value is passed as both arguments, so the two always match.
				listener.onProximity(distance, distance);
			}
		}
	}

}
