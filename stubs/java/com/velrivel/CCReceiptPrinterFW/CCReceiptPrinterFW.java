/*
 * Stand-in for the kiosk's receipt printer device, one for the process: it prints on standard output.
 * Opening it (the constructor) reads the system property receiptprinter.error; "true" starts it in error,
 * and then it prints nothing until Reset.
 */
package com.velrivel.CCReceiptPrinterFW;

import com.velrivel.util.PBYTE;
import com.velrivel.util.USHORT;

import java.nio.charset.StandardCharsets;

public class CCReceiptPrinterFW {

	public static final String ERROR_PROPERTY = "receiptprinter.error";
	public static final short STATUS_READY = 20;
	public static final short STATUS_ERROR = 21;
	public static final short PRINTER_ERROR = 1;

	private static volatile boolean inError;

	public CCReceiptPrinterFW() {
		inError = Boolean.getBoolean(ERROR_PROPERTY);
	}

	public short PrintRaw(PBYTE data, USHORT length) {
		if (inError) {
			return PRINTER_ERROR;
		}
		System.out.println(new String(data.get(), 0, length.get(), StandardCharsets.ISO_8859_1));
		return 0;
	}

	public short GetbStatus() {
		return inError ? STATUS_ERROR : STATUS_READY;
	}

	public void Reset() {
		inError = false;
	}

	public short Status(PRTSTATUS_REC status) {
		status.fwDevice = new USHORT(inError ? 1 : 0);
		return 0;
	}
}
