/*
 * Runs ASAIShortpayPrintingStep through process and onFrmEvent, checking its return codes and the
 * receipt text the printer writes to standard output, which each test captures. Input reaches the
 * step three ways: transaction JSON in the process-wide data dictionary, a registry export file,
 * and a back-office JSON file, the last two named by system properties. A test either points those
 * properties at files in its temporary directory or leaves the defaults, and restore clears them
 * afterwards.
 */
package com.velrivel.ASAIShortpayPrintingStep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jna.platform.win32.Advapi32Util;
import com.velrivel.AsaiLOFW.ASAILOFW;
import com.velrivel.CCDataDictionaryFW.CCDataDictionaryFW;
import com.velrivel.CCReceiptPrinterFW.CCReceiptPrinterFW;
import com.velrivel.util.CCTrcErrEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the step as the step loader does; the example back office and registry are stubs/liveoffice.json
// (Coinless FALSE, MfkShortPayReceipt FALSE, CharityEnabled TRUE) and stubs/registry.reg (Kiosk 5500, DonationReceipt TRUE).
class ASAIShortpayPrintingStepTest {

	/**
	 * Dispensed sums to 80 + 17 = 97.00, and shortPay 2.55 is the Remaining line asserted below.
	 */
	static final String CASHIN = "{\"type\":\"TR\",\"total\":100,\"shortPay\":2.55,\"seqNumber\":\"000123\",\"dispensed\":[80,17]}";
	/**
	 * TrnType 3 prints as Debit. Total 200 plus Fee 9.95 gives Total Amount $209.95, and Dispensed
	 * 160 + 37.45 = 197.45.
	 */
	static final String CASHADVANCE = "{\"TrnType\":3,\"OrderId\":\"ORD-1\",\"PAN\":\"XXXXXXXXXXXX1234\",\"ApprovalCode\":\"123456\","
			+ "\"TerminalId\":\"T1\",\"LocalSeqNumber\":\"000124\",\"Total\":200,\"Fee\":9.95,\"Dispensed\":[160,37.45]}";
	/**
	 * Total 150 plus Fee 4.5 gives the $154.50 debit line, and traceId follows checkNumber on the
	 * void receipt.
	 */
	static final String ECHECK = "{\"transactionId\":\"M-7\",\"bankAccount\":\"6789\",\"checkNumber\":\"1042\",\"traceId\":\"TR-55\","
			+ "\"denialRecordNumber\":\"DR-3344\",\"limitBalance\":500,\"Total\":150,\"Fee\":4.5}";
	/**
	 * Header line for registry(): keys match as [root\key] without regard to case, and the
	 * trailing newline puts the values on the lines after it.
	 */
	static final String ASAI_KEY = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Wincor Nixdorf\\VelriVel\\CurrentVersion\\CCSopStep\\SOP_STEPTBL\\ASAI]\n";

	/**
	 * Items set here go into the one static store that every CCDataDictionaryFW shares, so the
	 * step reads them. Nothing in this class clears that store, so items stay set for later tests.
	 */
	final CCDataDictionaryFW dataDictionary = new CCDataDictionaryFW();
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Taken when JUnit creates the instance, before captureOutput swaps System.out, so restore can
	 * put the real stream back.
	 */
	final PrintStream stdout = System.out;

	@TempDir
	Path dir;

	@BeforeEach
	void captureOutput() {
		// Everything the printer and the cash-in device write with System.out.println lands in
		// out, where printed() reads it.
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void restore() {
		System.setOut(stdout);
		// Clearing these returns the printer, back office and registry to their defaults for the
		// next test.
		System.clearProperty(CCReceiptPrinterFW.ERROR_PROPERTY);
		System.clearProperty(ASAILOFW.FILE_PROPERTY);
		System.clearProperty(Advapi32Util.FILE_PROPERTY);
	}

	ASAIShortpayPrintingStep step() {
		CCTrcErrEx trc = new CCTrcErrEx();
		// A fresh step per call, whose framework hands back one trace. That trace writes to
		// standard error, so trace lines never mix into printed().
		return new ASAIShortpayPrintingStep(() -> trc);
	}

	int run(String stepParameter) {
		return step().process(stepParameter);
	}

	String printed() {
		return out.toString();
	}

	/**
	 * CCReceiptPrinterFW reads this only in its constructor, so it must be set before run. The
	 * static error flag then holds until Reset or the next construction.
	 */
	void printerInError() {
		System.setProperty(CCReceiptPrinterFW.ERROR_PROPERTY, "true");
	}

	/**
	 * Replaces the whole registry: any value not written here is absent, and looking it up throws
	 * IllegalStateException.
	 */
	void registry(String values) throws IOException {
		Path file = Files.writeString(dir.resolve("registry.reg"), ASAI_KEY + values);
		System.setProperty(Advapi32Util.FILE_PROPERTY, file.toString());
	}

	/**
	 * Replaces the whole back office: KioskName is K1, BOServerParameters is empty, and a kiosk
	 * parameter left out comes back as a Result with no entry.
	 */
	void kioskParameters(String parameters) throws IOException {
		Path file = Files.writeString(dir.resolve("liveoffice.json"),
				"{\"KioskInfo\":{\"KioskName\":\"K1\"},\"KioskParameters\":{" + parameters + "},\"BOServerParameters\":{}}");
		System.setProperty(ASAILOFW.FILE_PROPERTY, file.toString());
	}

	@Test
	void cancelReturnsCanceledStep() {
		assertEquals(18, run("PCSTEP_CANCEL_RUNNING_STEP"));
	}

	@Test
	void statusFollowsThePrinter() {
		// Ready gives 0, and a printer that starts in error gives 1.
		assertEquals(0, run("STATUS"));
		printerInError();
		assertEquals(1, run("STATUS"));
	}

	@Test
	void receiptTakenEventSetsExit() {
		ASAIShortpayPrintingStep step = step();
		// Event id 1 with empty data sets the public exit flag and returns 0.
		assertEquals(0, step.onFrmEvent("", 1, new byte[0]));
		assertTrue(step.exit);
	}

	@Nested
	class Shortpay {

		@Test
		void voucherRedemptionWithDonation() {
			dataDictionary.SetDataItem("ASAICASHIN_TRANSACTION", CASHIN);
			dataDictionary.SetDataItem("ASAICHARITY_CHANGE_END", "0.45");
			assertEquals(0, run("PRINTSHORTPAYCOMMAND"));
			assertTrue(printed().contains("Transaction Type: Voucher Redemption"), printed());
			// Time prints as two-digit hours, minutes and seconds; (?s) lets .* cross the line
			// breaks.
			assertTrue(printed().matches("(?s).*Time: \\d\\d:\\d\\d:\\d\\d.*"), printed());
			// Receipt lines end in \r\n. Donation repeats ASAICHARITY_CHANGE_END as set.
			assertTrue(printed().contains("Dispensed: $ 97.00\r\nRemaining: $ 2.55\r\nDonation : $ 0.45"), printed());
		}

		@Test
		void voucherRedemptionWithoutCharityPrintsNoDonation() throws IOException {
			// Coinless is given so that only CharityEnabled changes, and with it FALSE no Donation
			// line appears.
			kioskParameters("\"Coinless\":\"TRUE\",\"CharityEnabled\":\"FALSE\"");
			dataDictionary.SetDataItem("ASAICASHIN_TRANSACTION", CASHIN);
			assertEquals(0, run("PRINTSHORTPAYCOMMAND"));
			assertTrue(printed().contains("Remaining: $ 2.55"), printed());
			assertFalse(printed().contains("Donation"), printed());
		}

		@Test
		void billBreaking() {
			// With no dispensed array, TotalDispensed treats null as empty, so Dispensed prints $
			// 0.00.
			dataDictionary.SetDataItem("ASAICASHIN_TRANSACTION", "{\"type\":\"BB\",\"total\":20,\"shortPay\":0,\"seqNumber\":\"7\"}");
			assertEquals(0, run("PRINTSHORTPAYCOMMAND"));
			assertTrue(printed().contains("Transaction Type: Bill Breaking"), printed());
			assertTrue(printed().contains("Dispensed: $ 0.00"), printed());
		}

		@Test
		void printerInErrorPrintsNothing() {
			dataDictionary.SetDataItem("ASAICASHIN_TRANSACTION", CASHIN);
			printerInError();
			assertEquals(1, run("PRINTSHORTPAYCOMMAND"));
			assertEquals("", printed());
		}

		@Test
		void missingKioskParameterFails() throws IOException {
			// Coinless is absent from this back office, so the step returns 1 before printing
			// anything.
			kioskParameters("\"CharityEnabled\":\"TRUE\"");
			dataDictionary.SetDataItem("ASAICASHIN_TRANSACTION", CASHIN);
			assertEquals(1, run("PRINTSHORTPAYCOMMAND"));
			assertEquals("", printed());
		}

		@Test
		void purchasePrintsShortPayAndRemaining() throws IOException {
			// Kiosk 3000 with no DonationReceipt value, and the purchase still succeeds.
			registry("\"Kiosk\"=\"3000\"");
			dataDictionary.SetDataItem("ASAICASHADV_TRANSACTION", CASHADVANCE);
			assertEquals(0, run("PRINTSHORTPAYPURCHARSECOMMAND"));
			assertTrue(printed().contains("SHORT PAY"), printed());
			assertTrue(printed().contains("Transaction Type: CashAdvance Debit"), printed());
			// The expected Remaining is Total less the dispensed sum: 200 - 197.45 = 2.55.
			assertTrue(printed().contains("Dispensed: $ 197.45\r\nRemaining: $ 2.55"), printed());
		}

		@Test
		void purchaseWithoutKioskTypeFails() throws IOException {
			// With no Kiosk value, the step returns 1 and no SHORT PAY header is printed.
			registry("\"DonationReceipt\"=\"TRUE\"");
			dataDictionary.SetDataItem("ASAICASHADV_TRANSACTION", CASHADVANCE);
			assertEquals(1, run("PRINTSHORTPAYPURCHARSECOMMAND"));
			assertFalse(printed().contains("SHORT PAY"), printed());
		}

		@Test
		void outOfServiceUnlessShortPayReceipt() throws Exception {
			assertEquals(0, run("CHECKSHORTPAYOOSCOMMAND"));
			// The notice can appear after process returns, so this polls up to 50 times at 100 ms,
			// five seconds in all, before asserting.
			for (int i = 0; i < 50 && !printed().contains("out of service"); i++) {
				Thread.sleep(100);
			}
			assertTrue(printed().contains("ASAICashInFW: out of service"), printed());

			// Drops the first run's output so the empty check below sees only the second run.
			out.reset();
			kioskParameters("\"MfkShortPayReceipt\":\"TRUE\"");
			// With MfkShortPayReceipt TRUE the command returns 1. The 200 ms wait gives a late
			// notice time to appear before checking that none did.
			assertEquals(1, run("CHECKSHORTPAYOOSCOMMAND"));
			Thread.sleep(200);
			assertEquals("", printed());
		}
	}

	@Nested
	class CashAdvance {

		@Test
		void kiosk5500Layout() {
			// The default registry gives Kiosk 5500, whose layout ends with the cage instruction.
			dataDictionary.SetDataItem("ASAICASHADV_TRANSACTION", CASHADVANCE);
			assertEquals(0, run("PRINTCASHADVANCECOMMAND"));
			assertTrue(printed().contains("CASH ADVANCE"), printed());
			assertTrue(printed().contains("Type:  Debit"), printed());
			// Labels are left-padded and amounts followed by spaces, and 200.00 + 9.95 = 209.95.
			assertTrue(printed().contains("Amount:  $200.00   \r\n             Fee:  $9.95   \r\n    Total Amount:  $209.95"), printed());
			assertTrue(printed().contains("PLEASE PROCEED TO THE CAGE."), printed());
		}

		@Test
		void withoutKioskTypeFails() throws IOException {
			registry("\"DonationReceipt\"=\"TRUE\"");
			dataDictionary.SetDataItem("ASAICASHADV_TRANSACTION", CASHADVANCE);
			assertEquals(1, run("PRINTCASHADVANCECOMMAND"));
			assertEquals(1, run("PRINTPOSTICKETPURCHARSECOMMAND"));
			assertFalse(printed().contains("Total Amount"), printed());
		}

		@Test
		void otherLayoutPrintsAfterPrinterReset() throws IOException {
			registry("\"Kiosk\"=\"3000\"");
			// TrnType 2 selects Credit.
			dataDictionary.SetDataItem("ASAICASHADV_TRANSACTION", CASHADVANCE.replace("\"TrnType\":3", "\"TrnType\":2"));
			printerInError();
			// The printer starts in error, yet the run returns 0 and prints, so this layout prints
			// after a printer reset. It has no cage line but adds Kiosk Name and Order Id.
			assertEquals(0, run("PRINTCASHADVANCECOMMAND"));
			assertFalse(printed().contains("PLEASE PROCEED"), printed());
			assertTrue(printed().contains("Credit     \r\n      Kiosk Name:"), printed());
			assertTrue(printed().contains("Order Id:  ORD-1"), printed());
			assertTrue(printed().contains("Total Amount:  $209.95"), printed());
		}

		@Test
		void posTicketWithoutCardOrApproval() {
			// TrnType 8 with no PAN or ApprovalCode. The card number prints fully masked and the
			// approval as 000, and 50 + 2.5 = 52.50.
			dataDictionary.SetDataItem("ASAICASHADV_TRANSACTION", "{\"TrnType\":8,\"Total\":50,\"Fee\":2.5}");
			assertEquals(0, run("PRINTPOSTICKETPURCHARSECOMMAND"));
			assertTrue(printed().contains("POS TICKET \r\n       PURCHASE"), printed());
			assertTrue(printed().contains("Type:  Debit Ticket"), printed());
			assertTrue(printed().contains("Card Number:  XXXXXXXXXXXX"), printed());
			assertTrue(printed().contains("Auth/Response No:  000"), printed());
			assertTrue(printed().contains("Total Amount:  $52.50"), printed());
		}
	}

	@Nested
	class ECheck {

		@Test
		void check() {
			dataDictionary.SetDataItem("ASAIECHECK_TRANSACTION", ECHECK);
			assertEquals(0, run("PRINTECHECK"));
			assertTrue(printed().contains("Available Check limit balance : $500.00"), printed());
			// Debited is Total plus Fee, 150 + 4.5 = 154.50, while You will receive is Total
			// alone.
			assertTrue(printed().contains("will be debited $154.50\r\nCheck number: 1042\r\nYou will receive: $150.00"), printed());
			assertTrue(printed().contains("Fee Amount: $4.50"), printed());
		}

		@Test
		void decline() {
			dataDictionary.SetDataItem("ASAIECHECK_TRANSACTION", ECHECK);
			assertEquals(0, run("PRINTECHECKDECLINE"));
			// The merchant number comes from transactionId, and the denial record and account
			// numbers come from their own fields.
			assertTrue(printed().contains("Merchant #M-7"), printed());
			assertTrue(printed().contains("DENIAL RECORD #: DR-3344"), printed());
			assertTrue(printed().contains("ACCOUNT #: 6789"), printed());
		}

		@Test
		void voidReceipt() {
			dataDictionary.SetDataItem("ASAIECHECK_TRANSACTION", ECHECK);
			assertEquals(0, run("PRINTECHECKVOID"));
			assertTrue(printed().contains("ELECTRONIC VOID"), printed());
			// checkNumber 1042 and traceId TR-55 print with nothing between them.
			assertTrue(printed().contains("Check number: 1042TR-55"), printed());
		}

		@Test
		void checkWithPrinterInErrorFails() {
			dataDictionary.SetDataItem("ASAIECHECK_TRANSACTION", ECHECK);
			printerInError();
			assertEquals(1, run("PRINTECHECK"));
			assertEquals("", printed());
		}
	}

	@Nested
	class Donation {

		@Test
		void receipt() {
			dataDictionary.SetDataItem("ASAICHARITY_CHANGE_END", "1.25");
			dataDictionary.SetDataItem("ASAICHARITY_NAME", "Food Bank");
			assertEquals(0, run("PRINTDONATIONRECEIPTCOMMAND"));
			// The charity name goes on its own line after Donated to.
			assertTrue(printed().contains("Donation: $ 1.25\r\nDonated to: \r\nFood Bank"), printed());
		}

		@Test
		void receiptDisabled() throws IOException {
			// With DonationReceipt FALSE, the command still returns 0 but prints nothing.
			registry("\"DonationReceipt\"=\"FALSE\"");
			assertEquals(0, run("PRINTDONATIONRECEIPTCOMMAND"));
			assertEquals("", printed());
		}

		@Test
		void withoutRegistrySettingFails() throws IOException {
			// With no DonationReceipt value, its lookup would throw, and the step returns 1
			// without printing.
			registry("\"Kiosk\"=\"5500\"");
			assertEquals(1, run("PRINTDONATIONRECEIPTCOMMAND"));
			assertEquals("", printed());
		}
	}
}
