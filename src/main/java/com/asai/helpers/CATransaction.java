package com.asai.helpers;

// A cash advance or POS ticket purchase (data item ASAICASHADV_TRANSACTION)
public class CATransaction {

	// 2 credit, 3 debit, 8 POS ticket debit, 9 debit dispense
	public int TrnType;
	public String OrderId;
	public String HostSeqNumber;
	public String ApplicationId;
	public String PAN;
	public String ApprovalCode;
	public String TerminalId;
	public String LocalSeqNumber;
	public float Total;
	public float Fee;
	public float[] Dispensed;

	public float TotalDispensed() {
		float sum = 0;
		for (float amount : Dispensed == null ? new float[0] : Dispensed) {
			sum += amount;
		}
		return sum;
	}
}
