/*
 * Stand-in for the receipt printer's status record, filled by CCReceiptPrinterFW.Status.
 */
package com.velrivel.CCReceiptPrinterFW;

import com.velrivel.util.USHORT;

public class PRTSTATUS_REC {

	public USHORT fwDevice = new USHORT(0);
	public USHORT fwMedia = new USHORT(0);
	public USHORT fwPaper = new USHORT(0);
	public USHORT fwToner = new USHORT(0);
	public USHORT fwRetractBin = new USHORT(0);
	public USHORT fwInk = new USHORT(0);
	public USHORT fwLamp = new USHORT(0);
	public USHORT fwPaper2 = new USHORT(0);
}
