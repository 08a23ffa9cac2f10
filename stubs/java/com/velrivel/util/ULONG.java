/*
 * Stand-in for the kiosk framework's ULONG: an unsigned long argument.
 */
package com.velrivel.util;

public class ULONG {

	private final long value;

	public ULONG(long value) {
		this.value = value;
	}
}
