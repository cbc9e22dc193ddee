/*
 * Turns accelerometer readings into shake callbacks. start registers this listener at game rate,
 * and stop unregisters it. Each reading that arrives at least 70 ms after the last accepted one is
 * turned into a speed: the length of the change in x, y and z, divided by the elapsed milliseconds
 * and scaled by 10000. A speed of 3000 or more calls the OnShakeListener, except on the first
 * reading after a reset, which only stores a baseline.
 */
package com.belvenix.shakeshake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Tells its OnShakeListener when the accelerometer shows a quick shake. */
public class ShakeListener implements SensorEventListener {
	private static final int SPEED_SHRESHOLD = 3000;
	private static final int UPTATE_INTERVAL_TIME = 70;

	private final Context context;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		this.context = context;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/**
	 * The sensor service is looked up again on every start. With no service or no accelerometer,
	 * nothing is registered and no shake is ever reported.
	 */
	public void start() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	/** Forgets the last reading and listens again. */
	public void reset() {
		stop();
		// Zero marks the next accepted reading as the first one, so it only sets the baseline and
		// cannot fire.
		lastUpdateTime = 0;
		start();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		// A dropped reading leaves both the time and the x, y, z baseline unchanged, so the
		// interval keeps growing until a reading passes.
		if (interval < UPTATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0], y = event.values[1], z = event.values[2];
		boolean first = lastUpdateTime == 0;
		lastUpdateTime = now;
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Example: a change of length 25 over 80 ms gives 25 / 80 * 10000 = 3125, which reaches
		// 3000 and fires.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (!first && speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
