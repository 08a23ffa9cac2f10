/*
 * Stand-in for JNA's Advapi32Util, over a stand-in for the Windows registry: a file in the registry's
 * export format ([ROOT\key] lines, "name"="value" lines), stubs/registry.reg, or another one named by
 * the system property registry.file. Key and value names match without regard to case, as in the registry.
 */
package com.sun.jna.platform.win32;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Advapi32Util {

	public static final String FILE_PROPERTY = "registry.file";

	private static final Pattern STRING_VALUE = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"=\"((?:[^\"\\\\]|\\\\.)*)\"");

	// a value that isn't there throws, as the registry does
	public static String registryGetStringValue(String root, String key, String value) {
		Path file = Path.of(System.getProperty(FILE_PROPERTY, "stubs/registry.reg"));
		String wantedKey = "[" + root + "\\" + key + "]";
		boolean inKey = false;
		try {
			for (String line : Files.readAllLines(file)) {
				line = line.trim();
				if (line.startsWith("[")) {
					inKey = line.equalsIgnoreCase(wantedKey);
					continue;
				}
				Matcher matcher = STRING_VALUE.matcher(line);
				if (inKey && matcher.matches() && unescape(matcher.group(1)).equalsIgnoreCase(value)) {
					return unescape(matcher.group(2));
				}
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		throw new IllegalStateException("The registry holds no string value " + value + " under " + wantedKey);
	}

	private static String unescape(String text) {
		return text.replaceAll("\\\\(.)", "$1");
	}
}
