/*
 * Stand-in for the kiosk framework's USHORT: an unsigned short argument or status field.
 */
package com.velrivel.util;

public class USHORT {

	private final int value;

	public USHORT(int value) {
		this.value = value;
	}

	public int get() {
		return value;
	}
}
