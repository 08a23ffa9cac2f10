package com.asai.helpers;

// The cash-in transaction (data item ASAICASHIN_TRANSACTION)
public class Transaction {

	// "TR" voucher/ticket redemption, "BB" bill breaking, "ERROR"
	public String type;
	public float total;
	public float shortPay;
	public String seqNumber;
	public float[] dispensed;

	public float TotalDispensed() {
		float sum = 0;
		for (float amount : dispensed == null ? new float[0] : dispensed) {
			sum += amount;
		}
		return sum;
	}
}
