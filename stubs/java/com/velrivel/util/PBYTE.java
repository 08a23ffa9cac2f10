/*
 * Stand-in for the kiosk framework's PBYTE: the bytes of a text sent to a device.
 */
package com.velrivel.util;

import java.nio.charset.StandardCharsets;

public class PBYTE {

	private final byte[] bytes;

	public PBYTE(String text) {
		this.bytes = text.getBytes(StandardCharsets.ISO_8859_1);
	}

	public byte[] get() {
		return bytes;
	}
}
