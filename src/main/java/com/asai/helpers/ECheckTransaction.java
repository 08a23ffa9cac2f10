/*
 * Plain holder of one eCheck transaction's values, kept as public fields with no methods or
 * checks.
 */
package com.asai.helpers;

// An eCheck transaction (data item ASAIECHECK_TRANSACTION)
public class ECheckTransaction {

	public String transactionId;
	public String limitExpirationDateTime;
	public String bankAccount;
	public String checkNumber;
	public String traceId;
	public String ApprovalCode;
	public String asaiTraceId;
	public String dateTimeTransaction;
	public String denialRecordNumber;
	/**
	 * Only these three fields are numeric; all the others stay text.
	 */
	public float limitBalance;
	public float Total;
	public float Fee;
}
