/*
 * Registers itself with the system sensor service for the default accelerometer and keeps the
 * latest reading truncated to whole numbers. After each reading it calls
 * AccelerometerBridge.dispatchUpdate, and the bridge can then read the values through getX, getY
 * and getZ. watch and cancel go in pairs; cancel removes this listener from every sensor it is
 * registered on.
 */
package com.calvolia.adapter.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.bridge.AccelerometerBridge;

/**
 * Watches the accelerometer for the Accelerometer module; each change goes to the module.
 */
public class SensorListener implements SensorEventListener {
	private final AccelerometerBridge bridge;
	/**
	 * These stay 0 until the first reading arrives.
	 */
	private int x;
	private int y;
	private int z;

	public SensorListener(AccelerometerBridge bridge) {
		this.bridge = bridge;
	}

	private static SensorManager sensors() {
		return (SensorManager) AppContext.context.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Starts watching; false when the device has no accelerometer. */
	public boolean watch() {
		Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The && skips registering when no accelerometer exists; registerListener can itself also
		// report false.
		return sensor != null && sensors().registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public boolean cancel() {
		sensors().unregisterListener(this);
		return true;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Casting truncates toward zero, so 9.81 becomes 9 and -0.7 becomes 0.
		x = (int) event.values[0];
		y = (int) event.values[1];
		z = (int) event.values[2];
		AccelerometerBridge.dispatchUpdate(bridge);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
