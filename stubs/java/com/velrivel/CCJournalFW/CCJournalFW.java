/*
 * Stand-in for the kiosk's electronic journal: each entry goes to standard output as one line,
 * the message id and the text that the step put in data item ASAICASHADV_JOURNAL.
 */
package com.velrivel.CCJournalFW;

import com.velrivel.CCDataDictionaryFW.CCDataDictionaryFW;
import com.velrivel.util.PCHAR;
import com.velrivel.util.ULONG;

public class CCJournalFW {

	private final CCDataDictionaryFW dataDictionary = new CCDataDictionaryFW();

	public void Write(int messageId) {
		PCHAR text = new PCHAR(3000);
		dataDictionary.GetDataItem(new PCHAR("ASAICASHADV_JOURNAL"), text, new ULONG(0));
		System.out.println("JOURNAL " + messageId + " " + text);
	}
}
