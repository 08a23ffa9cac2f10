/*
 * Stand-in for the kiosk's step loader: it sets the data dictionary items of a properties file,
 * constructs ASAIShortpayPrintingStep with an IStepFramework, runs one step parameter and
 * prints the return code.
 * Usage: StepLoader STEPPARAMETER [DATADICTIONARY.properties]
 */
package com.velrivel.steploader;

import com.velrivel.ASAIShortpayPrintingStep.ASAIShortpayPrintingStep;
import com.velrivel.CCDataDictionaryFW.CCDataDictionaryFW;
import com.velrivel.util.CCTrcErrEx;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class StepLoader {

	public static void main(String[] args) throws IOException {
		if (args.length > 1) {
			Properties items = new Properties();
			try (Reader reader = Files.newBufferedReader(Path.of(args[1]))) {
				items.load(reader);
			}
			CCDataDictionaryFW dataDictionary = new CCDataDictionaryFW();
			for (String name : items.stringPropertyNames()) {
				dataDictionary.SetDataItem(name, items.getProperty(name));
			}
		}
		CCTrcErrEx trc = new CCTrcErrEx();
		ASAIShortpayPrintingStep step = new ASAIShortpayPrintingStep(() -> trc);
		System.out.println("Return code: " + step.process(args[0]));
	}
}
