/*
 * A single shared static flag that other code writes and reads directly.
 */
package com.calvolia.adapter.data;

/**
 * Whether the device has a data network: 1 yes, 0 no.
 */
public class ApnState {
	public static int apnState;
}
