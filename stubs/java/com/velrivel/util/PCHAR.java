/*
 * Stand-in for the kiosk framework's PCHAR: a text buffer that the framework's calls fill.
 */
package com.velrivel.util;

public class PCHAR {

	private String text;

	public PCHAR(int size) {
		this.text = "";
	}

	public PCHAR(String text) {
		this.text = text;
	}

	public void setString(String text) {
		this.text = text;
	}

	public String getString() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
