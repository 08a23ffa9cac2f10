/*
 * Stand-in for the kiosk's data dictionary: one store of named text items for the whole process,
 * shared by every instance.
 */
package com.velrivel.CCDataDictionaryFW;

import com.velrivel.util.PCHAR;
import com.velrivel.util.ULONG;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CCDataDictionaryFW {

	private static final Map<String, String> items = new ConcurrentHashMap<>();

	public void SetDataItem(String name, String value) {
		items.put(name, value);
	}

	// value is left empty when the item was never set
	public void GetDataItem(PCHAR name, PCHAR value, ULONG index) {
		value.setString(items.getOrDefault(name.getString(), ""));
	}
}
