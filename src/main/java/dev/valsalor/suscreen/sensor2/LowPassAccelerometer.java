/*
 * Smooths accelerometer readings with an exponential low-pass filter and passes each smoothed x,
 * y, z triple to one registered listener. The filter state starts at zero, so output ramps up: a
 * steady 9.8 on z gives 0.98, then 1.862, and approaches 9.8 over many events.
 */
package dev.valsalor.suscreen.sensor2;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class LowPassAccelerometer implements SensorEventListener {
	private ValuesListener listener;
	private float[] filteredValues = new float[3];

	public interface ValuesListener {
		public abstract void onValues(float x, float y, float z);
	}

	public void setListener(ValuesListener l) {
		listener = l;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Without a listener, events are ignored and the filter state does not advance.
		if (listener != null) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Low-pass filter: 10% new reading, 90% previous value
				for (int i = 0; i < 3; i++) {
					filteredValues[i] = (float) (event.values[i] * 0.1 + filteredValues[i] * 0.9);
				}
				listener.onValues(filteredValues[0], filteredValues[1],	filteredValues[2]);
			}
		}
	}
}
