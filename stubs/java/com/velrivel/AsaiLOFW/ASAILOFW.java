/*
 * Stand-in for the client of the LiveOffice back office, a server that can't be had here.
 * The back office's data is the JSON file stubs/liveoffice.json (another one with the system property
 * liveoffice.file), with the tables KioskInfo, KioskParameters and BOServerParameters; each call looks
 * the name up and puts the answer into the data dictionary as {"Result":{...}}.
 */
package com.velrivel.AsaiLOFW;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivel.CCDataDictionaryFW.CCDataDictionaryFW;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class ASAILOFW {

	public static final String FILE_PROPERTY = "liveoffice.file";

	private final CCDataDictionaryFW dataDictionary = new CCDataDictionaryFW();

	public void GetKioskInfo(String name) {
		answer("ASAILOFW_KIOSKINFO", "KioskInfo", name, name);
	}

	public void GetKioskParameters(String name) {
		answer("ASAILOFW_KIOSKPARAMETERS", "KioskParameters", name, name);
	}

	public void GetBOServerParameters(String name) {
		answer("ASAILOFW_BOSERVERPARAMETERS", "BOServerParameters", name, "ParameterValue");
	}

	// the answer holds no entry when the table has no such name
	private void answer(String dataItem, String table, String name, String resultName) {
		JsonObject result = new JsonObject();
		JsonElement value = readTable(table).get(name);
		if (value != null) {
			result.add(resultName, value);
		}
		JsonObject answer = new JsonObject();
		answer.add("Result", result);
		dataDictionary.SetDataItem(dataItem, answer.toString());
	}

	private static JsonObject readTable(String table) {
		Path file = Path.of(System.getProperty(FILE_PROPERTY, "stubs/liveoffice.json"));
		try (Reader reader = Files.newBufferedReader(file)) {
			return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject(table);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
