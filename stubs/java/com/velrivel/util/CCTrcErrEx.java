/*
 * Stand-in for the kiosk's trace: each entry goes to standard error as one line,
 * its level, its text and its arguments.
 */
package com.velrivel.util;

import java.util.Arrays;

public class CCTrcErrEx {

	public void traceEntry(int level, String text, Object... args) {
		write(level, text, args);
	}

	public void traceExit(int level, String text, Object... args) {
		write(level, text, args);
	}

	private static void write(int level, String text, Object[] args) {
		try {
			String line = level + " " + text + (args == null || args.length == 0 ? "" : " " + Arrays.deepToString(args));
			System.err.println(line.replaceAll("[\r\n]+", " "));
		} catch (RuntimeException ex) {
			// a trace never stops the step
		}
	}
}
