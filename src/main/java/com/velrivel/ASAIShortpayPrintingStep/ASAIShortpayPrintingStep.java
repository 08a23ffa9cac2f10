/*
 * Prints kiosk receipts for several kinds of transaction and answers printer status queries, all
 * from one framework step. The framework calls process with a command string. Each matching branch
 * reads a JSON transaction from the shared data dictionary and deserializes it with Translator,
 * replacing null fields with printable defaults. It then builds a CRLF-separated text receipt
 * around kiosk and location details fetched through ASAILOFW and sends it to the receipt printer
 * with PrintRaw. Results come back as RC_OK, RC_NOK, RC_CANCELEDSTEP or, in several branches, the
 * raw PrintRaw value, while onFrmEvent only records a media-taken event in the exit flag.
 */
package com.velrivel.ASAIShortpayPrintingStep;

import com.asai.helpers.CATransaction;
import com.asai.helpers.ECheckTransaction;
import com.asai.helpers.Transaction;
import com.asai.helpers.Translator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivel.ASAICashInFW.ASAICashInFW;
import com.velrivel.ASAIPrinterFW.ASAIPrinterFW;
import com.velrivel.AsaiLOFW.ASAILOFW;
import com.velrivel.CCDataDictionaryFW.CCDataDictionaryFW;
import com.velrivel.CCJournalFW.CCJournalFW;
import com.velrivel.CCReceiptPrinterFW.CCReceiptPrinterFW;
import com.velrivel.CCReceiptPrinterFW.PRTSTATUS_REC;
import com.velrivel.steploader.AbstractStep;
import com.velrivel.steploader.IStepEvent;
import com.velrivel.steploader.IStepFramework;
import com.velrivel.util.CCTrcErrEx;
import com.velrivel.util.PBYTE;
import com.velrivel.util.PCHAR;
import com.velrivel.util.ULONG;
import com.velrivel.util.USHORT;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one instance each of the printer, cash-in, live-office and journal helpers, created with
 * the step and reused by every call to process; only loPosting is replaced, once per location,
 * kiosk or phone lookup.
 */
public class ASAIShortpayPrintingStep extends AbstractStep<ASAIShortpayPrintingStep> implements IStepEvent<ASAIShortpayPrintingStep>{
	//ASAI Commands 
	public static final String PRINTSHORTPAYCOMMAND = "PRINTSHORTPAYCOMMAND";
	/**
	 * Each command constant holds its own name as its value; process compares stepParameter
	 * against the same literal text with equalsIgnoreCase, so a caller may send a command in any
	 * letter case.
	 */
	public static final String PRINTCASHADVANCECOMMAND = "PRINTCASHADVANCECOMMAND";
	public static final String PRINTECHECK = "PRINTECHECK";
	public static final String PRINTECHECKDECLINE = "PRINTECHECKDECLINE";
	public static final String PRINTECHECKVOID = "PRINTECHECKVOID";
	public static final String PRINTRESET = "PRINTRESET";
	public static final String PRINTPOSTICKETPURCHARSECOMMAND = "PRINTPOSTICKETPURCHARSECOMMAND";
	public static final String PRINTSHORTPAYPURCHARSECOMMAND = "PRINTSHORTPAYPURCHARSECOMMAND";
	public static final String CHECKSHORTPAYOOSCOMMAND = "CHECKSHORTPAYOOSCOMMAND";
	
	public static final String PRINTDONATIONRECEIPTCOMMAND = "PRINTDONATIONRECEIPTCOMMAND";
	
	
	//Step Return codes
	public static final short RC_OK = 0;
	/**
	 * Besides these three codes, several branches return the short result of PrintRaw unchanged,
	 * so a caller can receive values other than 0, 1 and 18.
	 */
	public static final short RC_NOK  = 1;
	public static final int RC_CANCELEDSTEP  = 18;
	/**
	 * Name of the data dictionary item that WriteJournal fills with the message text before each
	 * journal write.
	 */
	public static final String ASAICASHADVFW_PROP_JOURNAL = "ASAICASHADV_JOURNAL";
	public static final String ASAIDISPENSING_PROP_JOURNAL = "ASAIDISPENSING_JOURNAL";

	
	//Step Journal messages
	public static final int MSG401000 	= 401000;
	/**
	 * Journal message ids passed to journal.Write through WriteJournal; the receipt branches below
	 * pass MSG401004 for each of their journal lines.
	 */
	public static final int MSG401001 	= 401001;
	public static final int MSG401002 	= 401002;	
	public static final int MSG401003 	= 401003;
	public static final int MSG401004 	= 401004;
	public static final int MSG401005 	= 401005;
	public static final int MSG401006 	= 401006;
	public static final int MSG401007 	= 401007;
	public static final int MSG401008 	= 401008;


	/**
	 * Trace sink taken from the framework in the constructor; it is null until then, and the catch
	 * block of every lookup helper writes to it.
	 */
	private CCTrcErrEx trc = null;
	private ASAIPrinterFW printer = new ASAIPrinterFW();
	/**
	 * Receipt printer used for every status read, reset and PrintRaw call in process.
	 */
	private CCReceiptPrinterFW printerXfs = new CCReceiptPrinterFW();
	/**
	 * Used only by the CHECKSHORTPAYOOSCOMMAND branch, whose background thread calls its OOS
	 * method.
	 */
	private ASAICashInFW asaiCashInFW = new ASAICashInFW();

	
    /**
     * Reused for the Coinless, MfkShortPayReceipt and CharityEnabled kiosk-parameter requests,
     * each followed by a read of the ASAILOFW_KIOSKPARAMETERS data dictionary item.
     */
    private ASAILOFW liveOfficeFw = new ASAILOFW();
    /**
     * Replaced with a fresh instance at the start of every location, kiosk-name or phone lookup,
     * so it only holds the helper from the latest lookup.
     */
    private ASAILOFW loPosting;
    
    
    /**
     * Receives the message id in WriteJournal after the message text has been stored in the data
     * dictionary.
     */
    private CCJournalFW journal = new CCJournalFW();

	
	String command = "";
	private IStepFramework stepFramework = null;
	
	
	/**
	 * Shared data dictionary through which the step reads transaction JSON, kiosk info,
	 * back-office parameters and charity values, and writes journal text.
	 */
	private  final CCDataDictionaryFW dataDictionary = new CCDataDictionaryFW();
	/**
	 * Set to true by onFrmEvent when the printer reports media taken; it is written inside
	 * synchronized(this) and declared volatile so that a reader on another thread sees the change.
	 */
	volatile boolean exit = false;
	
	
	
	
	/**
	 * Asks a new ASAILOFW for the LocationAddress kiosk field, then reads the ASAILOFW_KIOSKINFO
	 * item, parses it with Gson and returns Result.LocationAddress as a string. Any failure on the
	 * way, such as unparsable JSON, a missing Result object or a missing or JSON-null field, is
	 * caught, traced and turned into an empty string, so the result is never null and callers can
	 * concatenate it directly.
	 */
	private String GetLocationAddress () {
		
		loPosting = new ASAILOFW();
		String sLocationAddress = "";
		try {

			loPosting.GetKioskInfo("LocationAddress");
			PCHAR sJsonLocationAddress = new PCHAR(3000);
			// The kiosk info is taken from this shared item, not from the return value of
			// GetKioskInfo, so the request above comes first.
			this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_KIOSKINFO"), sJsonLocationAddress, new ULONG(0));
			
			// The expected shape is an object holding a Result object, for example
			// {"Result":{"LocationAddress":"..."}}; any other shape throws into the catch below.
			JsonElement jelement = new JsonParser().parse(sJsonLocationAddress.toString());
	        JsonObject jobject = jelement.getAsJsonObject();
	        jobject = jobject.getAsJsonObject("Result");
	        
	        sLocationAddress = jobject.get("LocationAddress").getAsString();
			
		} catch (Exception ex) {
			sLocationAddress = "";
			trc.traceEntry(250, "ASAILOFW_KIOSKINFO - LocationAddress: Error : '{0}'",ex.getMessage());
		}
		
		return sLocationAddress;
	}



	/**
	 * Same lookup as GetLocationAddress, but for the KioskName field of Result; it returns an
	 * empty string on any failure. Most receipts print the name twice, in the header and again on
	 * a labelled line.
	 */
	private String GetKioskName () {
		
		loPosting = new ASAILOFW();
		String sKioskName = "";
		try {

			loPosting.GetKioskInfo("KioskName");
			PCHAR sJsonKioskName = new PCHAR(3000);
			this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_KIOSKINFO"), sJsonKioskName, new ULONG(0));
			
			JsonElement jelement = new JsonParser().parse(sJsonKioskName.toString());
	        JsonObject jobject = jelement.getAsJsonObject();
	        jobject = jobject.getAsJsonObject("Result");
	        
	        sKioskName = jobject.get("KioskName").getAsString();
			
		} catch (Exception ex) {
			sKioskName = "";
			trc.traceEntry(250, "ASAILOFW_KIOSKINFO - KioskName: : '{0}'",ex.getMessage());
		}
		
		return sKioskName;
	}

	
	/**
	 * Requests the CallCenterNumber back-office parameter, then reads ASAILOFW_BOSERVERPARAMETERS
	 * and returns Result.ParameterValue rather than a field named after the parameter. The raw
	 * JSON and the result are both traced. On any failure the number is empty, and receipts then
	 * print their call-us line with nothing after it.
	 */
	private String GetPhoneNumber () {
		
		loPosting = new ASAILOFW();
		String sPhoneNumber = "";
		try {

			loPosting.GetBOServerParameters("CallCenterNumber");
			PCHAR sJsonCallCenterNumber = new PCHAR(3000);
			this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_BOSERVERPARAMETERS"), sJsonCallCenterNumber, new ULONG(0));
			trc.traceEntry(251, String.format("ASAILOFW_BOSERVERPARAMETERS - CallCenterNumber JSON:  {%s}", sJsonCallCenterNumber));
			JsonElement jelement = new JsonParser().parse(sJsonCallCenterNumber.toString());
	        JsonObject jobject = jelement.getAsJsonObject();
	        jobject = jobject.getAsJsonObject("Result");
	        
	        sPhoneNumber = jobject.get("ParameterValue").getAsString();

	        trc.traceEntry(250, "ASAILOFW_BOSERVERPARAMETERS - CallCenterNumber: : '{0}'",sPhoneNumber);

		} catch (Exception ex) {
			sPhoneNumber = "";
			trc.traceEntry(250, "ASAILOFW_BOSERVERPARAMETERS - CallCenterNumber: : '{0}'",ex.getMessage());
		}
		
		return sPhoneNumber;
	}


	
	/**
	 * Same pattern as GetKioskName for Result.LocationName, with the raw JSON traced before
	 * parsing so that an unexpected reply can be checked in the trace.
	 */
	private String GetLocationName () {
		
		loPosting = new ASAILOFW();
		String sLocationName = "";
		try {

			loPosting.GetKioskInfo("LocationName");
			PCHAR sJsonLocationName = new PCHAR(3000);
			this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_KIOSKINFO"), sJsonLocationName, new ULONG(0));
			trc.traceEntry(251, String.format("ASAILOFW_KIOSKINFO - LocationName JSON:  {%s}", sJsonLocationName));
			JsonElement jelement = new JsonParser().parse(sJsonLocationName.toString());
	        JsonObject jobject = jelement.getAsJsonObject();
	        jobject = jobject.getAsJsonObject("Result");
	        
	        sLocationName = jobject.get("LocationName").getAsString();

	        trc.traceEntry(250, "ASAILOFW_KIOSKINFO - LocationName: : '{0}'",sLocationName);

		} catch (Exception ex) {
			sLocationName = "";
			trc.traceEntry(250, "ASAILOFW_KIOSKINFO - LocationName: : '{0}'",ex.getMessage());
		}
		
		return sLocationName;
	}
	
	
	
	private String GetPanNumber () {
		
		loPosting = new ASAILOFW();
		String sPhoneNumber = "";
		try {

			
			PCHAR propertyValuecat = new PCHAR(3000);
			CATransaction cat = Translator.DeserializeJSON(propertyValuecat.getString(), CATransaction.class);
			loPosting.GetBOServerParameters("CallCenterNumber");
			PCHAR sJsonCallCenterNumber = new PCHAR(3000);
			this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_BOSERVERPARAMETERS"), sJsonCallCenterNumber, new ULONG(0));
			trc.traceEntry(251, String.format("ASAILOFW_BOSERVERPARAMETERS - CallCenterNumber JSON:  {%s}", sJsonCallCenterNumber));
			JsonElement jelement = new JsonParser().parse(sJsonCallCenterNumber.toString());
	        JsonObject jobject = jelement.getAsJsonObject();
	        jobject = jobject.getAsJsonObject("Result");
	        
	        sPhoneNumber = jobject.get("CallCenterNumber").getAsString();

	        trc.traceEntry(250, "ASAILOFW_BOSERVERPARAMETERS - CallCenterNumber: : '{0}'",sPhoneNumber);

		} catch (Exception ex) {
			sPhoneNumber = "";
			trc.traceEntry(250, "ASAILOFW_BOSERVERPARAMETERS - CallCenterNumber: : '{0}'",ex.getMessage());
		}
		
		return sPhoneNumber;
	}	
	
	
	
	/**
	 * Returns Result.LocationCity from the kiosk info item, or an empty string on any failure;
	 * only the e-check branches call it, together with the state and zip code helpers.
	 */
	private String GetLocationCity () {
		
		loPosting = new ASAILOFW();
		String sLocationCity = "";
		try {

			loPosting.GetKioskInfo("LocationCity");
			PCHAR sJsonLocationCity = new PCHAR(3000);
			this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_KIOSKINFO"), sJsonLocationCity, new ULONG(0));
			
			JsonElement jelement = new JsonParser().parse(sJsonLocationCity.toString());
	        JsonObject jobject = jelement.getAsJsonObject();
	        jobject = jobject.getAsJsonObject("Result");
	        
	        sLocationCity = jobject.get("LocationCity").getAsString();
		
	        
		} catch (Exception ex) {
			sLocationCity = "";
			trc.traceEntry(250, "ASAILOFW_KIOSKINFO - LocationCity: Error : '{0}'",ex.getMessage());
		}
		
		return sLocationCity;
	}
	
	
	
	/**
	 * Returns Result.LocationState the same way, empty on failure; the e-check receipts place it
	 * between the city and the zip code.
	 */
	private String GetLocationState () {
		
		loPosting = new ASAILOFW();
		String sLocationState = "";
		try {

			loPosting.GetKioskInfo("LocationState");
			PCHAR sJsonLocationState = new PCHAR(3000);
			this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_KIOSKINFO"), sJsonLocationState, new ULONG(0));
			
			JsonElement jelement = new JsonParser().parse(sJsonLocationState.toString());
	        JsonObject jobject = jelement.getAsJsonObject();
	        jobject = jobject.getAsJsonObject("Result");
	        
	        sLocationState = jobject.get("LocationState").getAsString();
		
	        
		} catch (Exception ex) {
			sLocationState = "";
			trc.traceEntry(250, "ASAILOFW_KIOSKINFO - LocationCity: Error : '{0}'",ex.getMessage());
		}
		
		return sLocationState;
	}
	
	
	
	
	/**
	 * Returns Result.LocationZipCode the same way, empty on any failure.
	 */
	private String GetLocationZipCode () {
		
		loPosting = new ASAILOFW();
		String sLocationZipCode = "";
		try {

			loPosting.GetKioskInfo("LocationZipCode");
			PCHAR sJsonLocationZipCode = new PCHAR(3000);
			this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_KIOSKINFO"), sJsonLocationZipCode, new ULONG(0));
			
			JsonElement jelement = new JsonParser().parse(sJsonLocationZipCode.toString());
	        JsonObject jobject = jelement.getAsJsonObject();
	        jobject = jobject.getAsJsonObject("Result");
	        
	        sLocationZipCode = jobject.get("LocationZipCode").getAsString();
		
	        
		} catch (Exception ex) {
			sLocationZipCode = "";
			trc.traceEntry(250, "ASAILOFW_KIOSKINFO - LocationCity: Error : '{0}'",ex.getMessage());
		}
		
		return sLocationZipCode;
	}
	
	
	
	
	/**
	 * Fetches the Coinless kiosk parameter and reads it from Result in the
	 * ASAILOFW_KIOSKPARAMETERS item. The value is upper-cased and compared with TRUE, so true,
	 * True and TRUE all give true, while yes, 1 or an empty value give false. There is no catch
	 * here, so a parse error or a missing Result or field throws to the caller, which in process
	 * is the PRINTSHORTPAYCOMMAND try block.
	 */
	private boolean ReadCoinLessValue () {

		String strParameter = "Coinless";
		
		
		 liveOfficeFw.GetKioskParameters(strParameter);
	     PCHAR json = new PCHAR(9000);  		
	     this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_KIOSKPARAMETERS"), json, new ULONG(0));
			
	     JsonElement jelement = new JsonParser().parse(json.toString());
	     JsonObject jobject = jelement.getAsJsonObject();
	     jobject = jobject.getAsJsonObject("Result");
					
	     // Gson returns null from get for a missing key, so a reply without this parameter fails
	     // on getAsString and the exception leaves the method.
	     String strParameterValue = jobject.get(strParameter).getAsString().toUpperCase();	
	     
	     return strParameterValue.compareTo("TRUE") == 0;
	     
	     
	}
	
	
	
	/**
	 * Reads the MfkShortPayReceipt kiosk parameter the same way as ReadCoinLessValue, but catches
	 * every exception and returns false, so a failed lookup counts as a disabled setting. In
	 * CHECKSHORTPAYOOSCOMMAND a false result, including one from a failed lookup, starts the OOS
	 * thread.
	 */
	private boolean ReadMfkShortPayReceipt () {
		try {
			String strParameter = "MfkShortPayReceipt";
			
			
			 liveOfficeFw.GetKioskParameters(strParameter);
		     PCHAR json = new PCHAR(9000);  		
		     this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_KIOSKPARAMETERS"), json, new ULONG(0));
				
		     JsonElement jelement = new JsonParser().parse(json.toString());
		     JsonObject jobject = jelement.getAsJsonObject();
		     jobject = jobject.getAsJsonObject("Result");
						
		     String strParameterValue = jobject.get(strParameter).getAsString().toUpperCase();	
		     
		     return strParameterValue.compareTo("TRUE") == 0;
		     
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	
	/**
	 * Reads the CharityEnabled kiosk parameter with the same TRUE test; like ReadCoinLessValue it
	 * lets exceptions propagate, which sends PRINTSHORTPAYCOMMAND to its catch and to RC_NOK.
	 */
	private boolean ReadDonationLO () {

		String strParameter = "CharityEnabled";		
		
		 liveOfficeFw.GetKioskParameters(strParameter);
	     PCHAR json = new PCHAR(9000);  		
	     this.dataDictionary.GetDataItem(new PCHAR("ASAILOFW_KIOSKPARAMETERS"), json, new ULONG(0));
			
	     JsonElement jelement = new JsonParser().parse(json.toString());
	     JsonObject jobject = jelement.getAsJsonObject();
	     jobject = jobject.getAsJsonObject("Result");
					
	     String strParameterValue = jobject.get(strParameter).getAsString().toUpperCase();	
	     
	     return strParameterValue.compareTo("TRUE") == 0;
	     
	}	




	/**
	 * Stores the message text under ASAICASHADV_JOURNAL in the data dictionary, then asks the
	 * journal to write the given message id. Each journal line in this class goes through here, so
	 * the stored text is overwritten by the next call, and the order of the two steps keeps the
	 * text set before Write runs.
	 */
	private void WriteJournal(String message, int messageId) {  
	   	this.dataDictionary.SetDataItem(ASAICASHADVFW_PROP_JOURNAL, message );  	   	         
	   	this.journal.Write(messageId);
	}






	    
	/**
	 * Takes the trace object from the framework before any trace call, since every trace below and
	 * every error path of a lookup helper uses it; the framework reference is kept afterwards. The
	 * helper objects already exist at this point, because Java runs the field initializers before
	 * the constructor body.
	 */
	public ASAIShortpayPrintingStep(IStepFramework stepFramework) {
		
		super("ASAIShortpayPrintingStep");
		
		//Saving trace object from framework
		this.trc = stepFramework.getTrc();
		
		trc.traceEntry(251, ">>>ASAIShortpayPrintingStep");		
		
		this.stepFramework = stepFramework;
		trc.traceEntry(250, "ASAIShortpayPrintingStep.CCSopConnectorFW is being instantiaded");
		trc.traceExit(251, "<<<<ASAIShortpayPrintingStep");
					
	}
	
	/**
	 * Handles framework events only when sender is empty, compared ignoring case, and ignores any
	 * other sender. Event id 1 sets exit under the instance lock, and every other id is ignored.
	 * The method returns RC_OK in every case, so the caller never sees a failure from it.
	 */
	@Override
	public int onFrmEvent(String sender,
			int eventID,
			byte[] eventData)
	{
		trc.traceEntry(251, "ASAIShortpayPrintingStep - Register CCReceiptPrinterFW Event");	
	    if (sender.equalsIgnoreCase("")) {
	      		trc.traceEntry(251, String.format("ASAIShortpayPrintingStep - CCReceiptPrinterFW Event %s", eventID));
	      		switch (eventID)
	      		{
	      		case 1: // media taken
	      			 // The lock and the volatile field both apply to exit, so a thread that reads
	      			 // it after this block sees true.
	      			 synchronized (this) {
	      				 exit = true;
		      			  }	      			  
	      			 trc.traceEntry(251, "ASAIShortpayPrintingStep - OnFrmEvent: CCReceiptPrinterFW.CCRECPRTFW_EVT_MEDIA_TAKEN");	      			 
	     			  break;						
	      		default:  
	      			break;
	      		}
	    }	     
	    return RC_OK;	  
	  }	

	/**
	 * Dispatches on stepParameter, compared ignoring case, to one command branch that returns its
	 * own code. Before any branch runs, the location address, kiosk name, location name, phone
	 * number and the current date and time are fetched on every call, the cancel request included.
	 * When no branch matches, the method falls through to the end and returns RC_OK.
	 */
	@Override
	public int process(String stepParameter) {
		
		/*
		 * General Return Codes:
		 *  0 RC_OK
		 *  1 RC_NOK
		 *  18 RC_CANCELEDSTEP
		 */
		
		int retCode = RC_OK;
		short printerStatus = 0 ;
		String hostSeqNumber;
		String applicationId;
		String pan;
		String approvalCode;
		String terminalId;
		String transactionType;
		String orderId; 
		// Sum of the card transaction's Total and Fee, printed as Total Amount in the card
		// receipts.
		float totalAmount;
		trc.traceEntry(251, "ASAIShortpayPrintingStep - process: StepParameter{0}", stepParameter);
		

		
		
		// These four lookups run for every command, STATUS and cancellation included. On failure
		// each yields an empty string rather than null, so the later toString and concatenation
		// calls on them do not throw.
		String locationAddress = GetLocationAddress();
		String kioskName = GetKioskName();
		String  locationName = GetLocationName();
		String phoneNumber = GetPhoneNumber();	
	
		// The date prints as month/day/four-digit year and the time on a 24-hour clock with
		// seconds; both are captured once per call and shared by any receipt printed in it.
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date date = new Date();
		
		Format formatter = new SimpleDateFormat("HH:mm:ss");
		String mytime = formatter.format(new Date());
		
		if (phoneNumber == null || phoneNumber=="") {
			phoneNumber = "";	
		}
		
		
		// Cancellation is checked only after the lookups above have run, and it returns
		// RC_CANCELEDSTEP (18) without touching the printer.
		if (stepParameter.equalsIgnoreCase("PCSTEP_CANCEL_RUNNING_STEP"))
		{
			retCode = RC_CANCELEDSTEP;
			trc.traceEntry(251, String.format("ASAIShortpayPrintingStep.Process Cancellation Result: %s ", retCode));
			return retCode;
			
		}
		// STATUS reads the printer status once. A value of 21 gives RC_NOK and any other value
		// gives RC_OK, so a status of 20 returns RC_OK, and an exception from GetbStatus is traced
		// and also gives RC_NOK.
		if (stepParameter.equalsIgnoreCase("STATUS"))
		{
			
			try {
					printerStatus = printerXfs.GetbStatus(); 
					trc.traceEntry(251, String.format("ASAIShortpayPrintingStep.Process Status Result: %s ", printerStatus));

				      
				    if (printerStatus == 21){	
				  		 
				 			retCode = RC_NOK;
					}
				    else {
				    	
					 	retCode = RC_OK;
					}
				} 
				catch(Exception ex) {		
					retCode = RC_NOK;

					trc.traceEntry(251, String.format("ASAIShortpayPrintingStep.Process Status Error Result: %s ", ex.getMessage()));
				}	
			
			return retCode;
		}
	
		// POS ticket purchase receipt. The printer status is journaled, and when it is 21 Reset is
		// called and printing goes ahead instead of failing the step. The card transaction comes
		// from ASAICASHADV_TRANSACTION, the same item the cash advance branch reads.
		if (stepParameter.equalsIgnoreCase("PRINTPOSTICKETPURCHARSECOMMAND"))
		{
			
			// Java requires these method-level locals to be assigned before use, so each card
			// branch sets them to defaults at its start.
			hostSeqNumber = "";
		    applicationId = "";
		    pan ="";
		    approvalCode = "";
		    terminalId = "";
		    transactionType = "";
		    orderId = ""; 
		    totalAmount=0;
			
			printerStatus = printerXfs.GetbStatus(); 
			WriteJournal("POSTICKETPURCHASE RECEIPT START", MSG401004);
			WriteJournal("Printer Status Before send command :" + printerStatus, MSG401004);
			WriteJournal("If printer status is 21 Bad News, and i send reset command ", MSG401004);
			if (printerStatus == 21)
			{
				printerXfs.Reset();	
			}
			WriteJournal("If printer status is 20 all good ", MSG401004);
			
			try {
				
				 	trc.traceEntry(250, "ASAIShortpayPrintingStep - propertyValuecat Starting: ");
				 	
				 	PCHAR propertyValuecat = new PCHAR(3000);
				 	trc.traceEntry(250, "ASAIShortpayPrintingStep - propertyValuecat Next ASAICASHADV_TRANSACTION: ");
					this.dataDictionary.GetDataItem(new PCHAR("ASAICASHADV_TRANSACTION"), propertyValuecat, new ULONG(0));

					trc.traceEntry(250, String.format("ASAIShortpayPrintingStep - propertyValuecat Getting Transaction Property: %s ", propertyValuecat.toString()));
					// The whole transaction JSON is journaled before deserialization, so the raw
					// text is in the journal even when Translator fails and the catch below
					// returns RC_NOK.
					WriteJournal("value of propertyValuecat : " + propertyValuecat.toString() , MSG401004);
					// TrnType picks the labels, the string fields receive defaults when null, and
					// Total and Fee feed the amount lines.
					CATransaction cat = Translator.DeserializeJSON(propertyValuecat.toString(), CATransaction.class);
				
					
					// TrnType selects both the title and the Type label: 3 gives Debit with
					// CASHADVANCE, 2 gives Credit with CASHADVANCE, 8 gives Debit Ticket with a
					// two-line POS TICKET PURCHASE title, and 9 gives Debit Dispense with a
					// two-line DEBIT DISPENSE title. Any other value leaves both empty, and the
					// receipt then uses the Order Id template because an empty type does not
					// contain Debit.
					String sTitle =  ""; 
					if (cat.TrnType == 3)
					{
						transactionType = "Debit";
						sTitle =  "CASHADVANCE";
					}
					if (cat.TrnType == 2)
					{
						transactionType = "Credit";
						sTitle =  "CASHADVANCE";
					}
					if (cat.TrnType == 8)
					{
						transactionType = "Debit Ticket";
						sTitle = "POS TICKET \r\n PURCHASE";
					}					
					if (cat.TrnType == 9)
					{
						transactionType = "Debit Dispense";
						sTitle = "DEBIT \r\n DISPENSE";
					}
					
					// The journal line shows the numeric TrnType followed directly by the label,
					// for example 8Debit Ticket.
					WriteJournal("ASAIShortpayPrintingStep POSTICKETPURCHASE : " + cat.TrnType + transactionType, MSG401004);

					// Null fields receive printable placeholders so that concatenation never
					// prints the word null: a single space for OrderId and ApplicationId, four
					// spaces for HostSeqNumber, twelve X characters for PAN, 000 for ApprovalCode
					// and an empty string for TerminalId.
					if(cat.OrderId == null) {
						orderId = " ";
					}
					else
					{
						orderId = cat.OrderId;
					}

					if(cat.HostSeqNumber == null) {
				    		hostSeqNumber = "    ";
				    }
					else	
					{   
						hostSeqNumber = cat.HostSeqNumber.toString();
				   		   
				    }
					
					//Aid				
					try 
					{

						// ApplicationId sits in its own try, so a failure while converting or
						// trimming it is journaled and traced and falls back to a single space,
						// and the receipt still prints.
						if(cat.ApplicationId == null) {
							applicationId = " ";
						}
						else
					    {             
							applicationId = cat.ApplicationId.toString().trim();
							
						}
					}
					catch (Exception e) {
						WriteJournal("POSTICKETPURCHASE ERROR Aid : " + e.getMessage(), MSG401004);
						trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTCASHADVANCECOMMAND ERROR : %s ", e));
						WriteJournal("POSTICKETPURCHASE Go for Default Aid ", MSG401004);
						applicationId = " ";
					}
					
					
					if(cat.PAN == null) {
				    		pan = "XXXXXXXXXXXX";
				    }
					else
					{    
						pan = cat.PAN;
					}
					
					if(cat.ApprovalCode == null) {
				    		approvalCode = "000";
				    }
					else	
					{   
						approvalCode = cat.ApprovalCode;
				    }
					
					if(cat.TerminalId == null) {
				    	terminalId = "";
				    }
					else	
					{   
						terminalId = cat.TerminalId;
				    }
					
					
					
					// Example: Total 100.00 and Fee 5.99 give 105.99, printed with two decimals as
					// Total Amount: $105.99, while the Amount and Fee lines print the two parts
					// separately.
					totalAmount = cat.Total + cat.Fee;
					

					
					
					// The kiosk model is read from the Kiosk string value under the step's key in
					// HKEY_LOCAL_MACHINE through JNA; if the value cannot be read the call throws
					// and the catch returns RC_NOK.
					String kiosktype = Advapi32Util.registryGetStringValue(
		       				WinReg.HKEY_LOCAL_MACHINE,
		       		        "SOFTWARE\\WOW6432Node\\Wincor Nixdorf\\VelriVel\\CurrentVersion\\CCSopStep\\SOP_STEPTBL\\ASAI",
		       		        "Kiosk"
		       		);
					
					WriteJournal("Kiosk Type  : "+ kiosktype, MSG401004);


		   	   
					// A Kiosk value equal to 5500, ignoring case, selects the padded layout
					// followed by a separate control sequence; every other value selects a compact
					// layout with sTitle and no trailing sequence.
					if(kiosktype.equalsIgnoreCase("5500")) {			
						
						// GS and ESC are characters 29 and 27; COMMANDC is ESC, @, GS and the
						// character 0, sent as its own PrintRaw call after the receipt.
						String GS = String.valueOf((char)(29));
						String ESC = String.valueOf((char)(27));				    
						String COMMANDC  = "";
						COMMANDC = ESC + "@";
						COMMANDC = COMMANDC + GS  + ""  + '0';
		 				

		   	        	
		    
		   	        			String command = "";
								// Types containing Debit (Debit, Debit Ticket and Debit Dispense)
								// use the template without an Order Id line, while Credit and
								// unknown types add one. The title in this layout is fixed text,
								// not sTitle.
								if (transactionType.contains("Debit"))		
								{			
									command ="                "+ kioskName.toString() + "" 
																 + locationAddress.toString() +""
																 + " " + locationName.toString()
																 + "\r\n\r\n       POS TICKET \r\n       PURCHASE\r\n\r\n            Type:  "	
																 + transactionType + "     "																  											
																  +"\r\n"+ "      Kiosk Name:  " + kioskName.toString() 														
														 		  +"     \r\n"+ "     Terminal ID:  " + terminalId 	
														 		  +"       \r\n"+ "            Date:  " + dateFormat.format(date) 
														 		  +"        \r\n"+ "            Time:  " + mytime 
														 		  +"       \r\n"+ "     Card Number:  " + pan 
														 		  +"   \r\n"+ "Auth/Response No:  " + approvalCode 
														 		  +"          \r\n"+ "          Amount:  $" + String.format("%.2f", cat.Total)
														 		  + "   \r\n"+ "             Fee:  $"+ String.format("%.2f", cat.Fee)
														 		  +"   \r\n"+ "    Total Amount:  $" + String.format("%.2f", totalAmount) 
																  + "" + applicationId															 		  
																  +"  \r\n\r\n                         \r\n\r\n           For problems call \r\n           "
																  + phoneNumber.toString()+"\r\n             Thank You";

								}else {
									
									command ="                "+ kioskName.toString() + "" 
											+ locationAddress.toString() +""
											 + " " + locationName.toString()
											 + "\r\n\r\n       POS TICKET \r\n       PURCHASE\r\n\r\n            Type:  "	
											 + transactionType + "     "																  											
											  +"\r\n"+ "      Kiosk Name:  " + kioskName.toString() 														
									 		  +"     \r\n"+ "     Terminal ID:  " + terminalId 	
									 		  +"       \r\n"+ "            Date:  " + dateFormat.format(date) 
									 		  +"        \r\n"+ "            Time:  " + mytime 
									 		  +"       \r\n"+ "     Card Number:  " + pan 
									 		  +"   \r\n"+ "Auth/Response No:  " + approvalCode 
									 		  +"          \r\n"+ "        Order Id:  "  + orderId 	
									 		  +"     \r\n"+ "          Amount:  $" + String.format("%.2f", cat.Total)
									 		  + "   \r\n"+ "             Fee:  $"+ String.format("%.2f", cat.Fee)
									 		  +"   \r\n"+ "    Total Amount:  $" + String.format("%.2f", totalAmount) 
											  + "" + applicationId															 		  
											  +"  \r\n\r\n           For problems call \r\n           "
											  + phoneNumber.toString()+"\r\n             Thank You";
									
								}
											
		   	        					// Only the first PrintRaw result is kept and returned. The
		   	        					// 500 millisecond pause separates the receipt from the
		   	        					// control sequence, whose own result is discarded. This
		   	        					// path returns at once, so the RECEIPT END journal line
		   	        					// below is not written for 5500 kiosks.
		   	        					short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));	   
		   	        					Thread.sleep(500);
		   	        					printerXfs.PrintRaw(new PBYTE(COMMANDC), new USHORT(COMMANDC.length()));
		   	        					

		   	        					
										WriteJournal("Result of printing : "+ ret, MSG401004);	
										
										retCode = ret;
										
										return retCode;
							
					}
					else {
						
		   	        			String command = "";
								// Here sTitle follows the location name with no separator, and the
								// call-us text is reduced to the bare phone number at the end.
								if (transactionType.contains("Debit"))		
								{			
									command =""
														+ kioskName.toString() + ""
														+ locationAddress.toString()
														+ ""
														+ locationName.toString()
														+ ""
														+ sTitle
														+ "" 
														+ ""
														+ transactionType 
														+ "  \r\n"+ "      Kiosk Name:  " + kioskName.toString()														
														 + "  \r\n"+ "     Terminal ID:  " + terminalId 														 		 
																  + "  \r\n"+ "            Date:  " + dateFormat.format(date) 
																  + "  \r\n"+ "            Time:  " + mytime 
														 		  + "  \r\n"+ "     Card Number:  " + pan 
														 		  + "  \r\n"+ "Auth/Response No:  " + approvalCode 																  
														 		  + "  \r\n"+ "          Amount:  $" + String.format("%.2f", cat.Total) 
														 		  + "  \r\n"+ "             Fee:  $" + String.format("%.2f", cat.Fee)
														 		  + "  \r\n"+ "    Total Amount:  $" + String.format("%.2f", totalAmount) 
														 		  + "" + applicationId															 		  
														 		  + "" + ""
														 		  + phoneNumber.toString()	
															 	  + "" ;

								}else {
									
									command =""
										+ kioskName.toString() + ""
										+ locationAddress.toString()
										+ ""
										+ locationName.toString()
										+ ""
										+ sTitle
										+ "" 
										+ ""
										+ transactionType 
										 + "  \r\n"+ "      Kiosk Name:  " + kioskName.toString()														
										 + "  \r\n"+ "     Terminal ID:  " + terminalId 														 		 
												  + "  \r\n"+ "            Date:  " + dateFormat.format(date) 
												  + "  \r\n"+ "            Time:  " + mytime 
										 		  + "  \r\n"+ "     Card Number:  " + pan 
										 		  + "  \r\n"+ "Auth/Response No:  " + approvalCode 
										 		  + "  \r\n"+ "        Order Id:  "  +  orderId 											 		  
										 		  + "  \r\n"+ "          Amount:  $" + String.format("%.2f", cat.Total) 
										 		  + "  \r\n"+ "             Fee:  $" + String.format("%.2f", cat.Fee)
										 		  + "  \r\n"+ "    Total Amount:  $" + String.format("%.2f", totalAmount) 
										 		  + "" + applicationId															 		  
										 		  + "" + ""
										 		  + phoneNumber.toString()	
											 	  + "" ;									
								}
									
		   	        					// The raw PrintRaw result becomes the step's return code
		   	        					// unchanged, and both that code and the whole receipt text
		   	        					// are traced.
		   	        					short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));	   
										retCode = ret;
										
					    		trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTCASHADVANCECOMMAND: %s ", retCode));
					    		trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTCASHADVANCECOMMAND: %s ", command));
				    		
					}
			}	
			catch (Exception e) {
				
				// Any exception in the block, from the data dictionary read through to PrintRaw or
				// the sleep, is journaled and traced, and the branch returns RC_NOK (1).
				WriteJournal("POSTICKETPURCHASE ERROR : " + e.getMessage(), MSG401004);
				trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTCASHADVANCECOMMAND ERROR : %s ", e));		
				return retCode = RC_NOK;
			}

			// Only the path for kiosk models other than 5500 reaches this closing journal line
			// before it returns the printer result.
			WriteJournal("POSTICKETPURCHASE RECEIPT END", MSG401004);
		return retCode;
		}
		
		
		
		
		// Cash advance receipt with the same flow as the POS ticket branch: a status check with a
		// reset on 21, the transaction read from ASAICASHADV_TRANSACTION, null defaults, a model
		// lookup and one of two layouts. Here only TrnType 3 and 2 set a type, Debit and Credit,
		// and any other value leaves the type empty.
		if (stepParameter.equalsIgnoreCase("PRINTCASHADVANCECOMMAND"))
		{
			
			hostSeqNumber = "";
		    applicationId = "";
		    pan ="";
		    approvalCode = "";
		    terminalId = "";
		    transactionType = "";
		    orderId = ""; 
		    totalAmount=0;
			
			printerStatus = printerXfs.GetbStatus(); 
			WriteJournal("CA RECEIPT START", MSG401004);
			WriteJournal("Printer Status Before send command :" + printerStatus, MSG401004);
			WriteJournal("If printer status is 21 Bad News, and i send reset command ", MSG401004);
			if (printerStatus == 21)
			{
				printerXfs.Reset();	
			}
			WriteJournal("If printer status is 20 all good ", MSG401004);
			
			try {
				
					 	trc.traceEntry(250, "ASAIShortpayPrintingStep - propertyValuecat Starting: ");
					 	
					 	PCHAR propertyValuecat = new PCHAR(3000);
					 	trc.traceEntry(250, "ASAIShortpayPrintingStep - propertyValuecat Next ASAICASHADV_TRANSACTION: ");
						this.dataDictionary.GetDataItem(new PCHAR("ASAICASHADV_TRANSACTION"), propertyValuecat, new ULONG(0));

						trc.traceEntry(250, String.format("ASAIShortpayPrintingStep - propertyValuecat Getting Transaction Property: %s ", propertyValuecat.toString()));
						WriteJournal("value of propertyValuecat : " + propertyValuecat.toString() , MSG401004);
						CATransaction cat = Translator.DeserializeJSON(propertyValuecat.toString(), CATransaction.class);
					
						if (cat.TrnType == 3)
						{
							transactionType = "Debit";
						}
						if (cat.TrnType == 2)
						{
							transactionType = "Credit";
						}
						if(cat.OrderId == null) {
							orderId = " ";
						}
						else
						{
							orderId = cat.OrderId;
						}
						
						
					    
					    if(cat.HostSeqNumber == null) {
				    		hostSeqNumber = "    ";
				    }
					else	
					{   
						hostSeqNumber = cat.HostSeqNumber.toString();
				   		   
				    }
					
					//Aid				
					try 
					{

						if(cat.ApplicationId == null) {
							applicationId = " ";
						}
						else
					    {             
							applicationId = cat.ApplicationId.toString().trim();
							
						}
					}
					catch (Exception e) {
						WriteJournal("" + e.getMessage(), MSG401004);
						trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTCASHADVANCECOMMAND ERROR : %s ", e));
						WriteJournal("CA Go for Default Aid ", MSG401004);
						applicationId = " ";
					}
					
					
					if(cat.PAN == null) {
				    		pan = "XXXXXXXXXXXX";
				    }
					else
					{    
						pan = cat.PAN;
					}
					
					if(cat.ApprovalCode == null) {
				    		approvalCode = "000";
				    }
					else	
					{   
						approvalCode = cat.ApprovalCode;
				    }
					
					if(cat.TerminalId == null) {
				    	terminalId = "";
				    }
					else	
					{   
						terminalId = cat.TerminalId;
				    }
					
					
					
					totalAmount = cat.Total + cat.Fee;
					

					
					
					String kiosktype = Advapi32Util.registryGetStringValue(
		       				WinReg.HKEY_LOCAL_MACHINE,
		       		        "SOFTWARE\\WOW6432Node\\Wincor Nixdorf\\VelriVel\\CurrentVersion\\CCSopStep\\SOP_STEPTBL\\ASAI",
		       		        "Kiosk"
		       		);
					
					WriteJournal("Kiosk Type  : "+ kiosktype, MSG401004);


		   	   
					// On 5500 kiosks the receipt ends with lines asking the customer to proceed to
					// the cage to receive the cash, followed by the call-us line.
					if(kiosktype.equalsIgnoreCase("5500")) {			
						
						String GS = String.valueOf((char)(29));
						String ESC = String.valueOf((char)(27));				    
						String COMMANDC  = "";
						COMMANDC = ESC + "@";
						COMMANDC = COMMANDC + GS  + ""  + '0';
		 				
		    
		   	        			String command = "";
								// transactionType holds only literals assigned in this branch, so
								// this test is true exactly when TrnType was 3, and Debit receipts
								// omit the Order Id line.
								if (transactionType == "Debit")		
								{			
									command ="                "+ kioskName.toString() + "" 
																 + locationAddress.toString() +""
																 + " " + locationName.toString()
																 + "\r\n\r\n           CASH ADVANCE\r\n\r\n            Type:  "		 
																 +  transactionType + "     "																  											
																  +"\r\n"+ "      Kiosk Name:  " + kioskName.toString() 														
														 		  +"     \r\n"+ "     Terminal ID:  " + terminalId 	
														 		  +"       \r\n"+ "            Date:  " + dateFormat.format(date) 
														 		  +"        \r\n"+ "            Time:  " + mytime 
														 		  +"       \r\n"+ "     Card Number:  " + pan 
														 		  +"   \r\n"+ "Auth/Response No:  " + approvalCode 
														 		  +"          \r\n"+ "          Amount:  $" + String.format("%.2f", cat.Total)
														 		  + "   \r\n"+ "             Fee:  $"+ String.format("%.2f", cat.Fee)
														 		  +"   \r\n"+ "    Total Amount:  $" + String.format("%.2f", totalAmount) 
																  + "" + applicationId															 		  
																  +"  \r\n\r\n                         \r\n\r\n     PLEASE PROCEED TO THE CAGE.\r\n        TO RECEIVE YOUR CASH\r\n           For problems call \r\n           "
																  + phoneNumber.toString()+"\r\n             Thank You";

								}else {
									
									command ="                "+ kioskName.toString() + "" 
											+ locationAddress.toString() +""
											 + " " + locationName.toString()
											 + "\r\n\r\n           CASH ADVANCE\r\n\r\n            Type:  "	
											 + transactionType + "     "																  											
											  +"\r\n"+ "      Kiosk Name:  " + kioskName.toString() 														
									 		  +"     \r\n"+ "     Terminal ID:  " + terminalId 	
									 		  +"       \r\n"+ "            Date:  " + dateFormat.format(date) 
									 		  +"        \r\n"+ "            Time:  " + mytime 
									 		  +"       \r\n"+ "     Card Number:  " + pan 
									 		  +"   \r\n"+ "Auth/Response No:  " + approvalCode 
									 		  +"          \r\n"+ "        Order Id:  "  + orderId 	
									 		  +"     \r\n"+ "          Amount:  $" + String.format("%.2f", cat.Total)
									 		  + "   \r\n"+ "             Fee:  $"+ String.format("%.2f", cat.Fee)
									 		  +"   \r\n"+ "    Total Amount:  $" + String.format("%.2f", totalAmount) 
											  + "" + applicationId															 		  
											  +"  \r\n\r\n                         \r\n\r\n     PLEASE PROCEED TO THE CAGE.\r\n        TO RECEIVE YOUR CASH\r\n           For problems call \r\n           "
											  + phoneNumber.toString()+"\r\n             Thank You";
									
								}
											
		   	        					// As in the POS ticket branch, the first print result is
		   	        					// returned after the control sequence is sent, so the CA
		   	        					// RECEIPT END line is written only for other kiosk models.
		   	        					short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));	
		   	        					Thread.sleep(500);
		   	        					printerXfs.PrintRaw(new PBYTE(COMMANDC), new USHORT(COMMANDC.length()));
		   	        					
										WriteJournal("Result of printing : "+ ret, MSG401004);	
										
										retCode = ret;
										
										return retCode;
							
					}
					else {
						
		   	        			// Other kiosk models get a compact layout with no title. As above,
		   	        			// Debit receipts omit the Order Id line, and the receipt ends with
		   	        			// the bare phone number.
		   	        			String command = "";
								if (transactionType == "Debit")		
								{			
									command =""
														+ kioskName.toString() + ""
														+ locationAddress.toString()
														+ ""
														+ " " + locationName.toString()
														+ "" 
														+ transactionType + "     "
														+"\r\n"+ "      Kiosk Name:  " + kioskName.toString()														
														 +"     \r\n"+ "     Terminal ID:  " + terminalId 														 		 
																  +"       \r\n"+ "            Date:  " + dateFormat.format(date) 
																  +"        \r\n"+ "            Time:  " + mytime 
														 		  +"       \r\n"+ "     Card Number:  " + pan 
														 		  +"   \r\n"+ "Auth/Response No:  " + approvalCode 																  
														 		  +"          \r\n"+ "          Amount:  $" + String.format("%.2f", cat.Total) 
														 		  + "   \r\n"+ "             Fee:  $" + String.format("%.2f", cat.Fee)
														 		  +"   \r\n"+ "    Total Amount:  $" + String.format("%.2f", totalAmount) 
														 		  + "" + applicationId															 		  
														 		  + ""
														 		  + phoneNumber.toString()	
															 	  + "" ;

								}else {
									
									command =""
										+ kioskName.toString() + ""
										+ locationAddress.toString()
										+ ""
										+ " " + locationName.toString()
										+ "" 
										+ transactionType + "     "
										 +"\r\n"+ "      Kiosk Name:  " + kioskName.toString()														
										 +"     \r\n"+ "     Terminal ID:  " + terminalId 														 		 
												  +"       \r\n"+ "            Date:  " + dateFormat.format(date) 
												  +"        \r\n"+ "            Time:  " + mytime 
										 		  +"       \r\n"+ "     Card Number:  " + pan 
										 		  +"   \r\n"+ "Auth/Response No:  " + approvalCode 
										 		  +"          \r\n"+ "        Order Id:  "  +  orderId 											 		  
										 		  +"     \r\n"+ "          Amount:  $" + String.format("%.2f", cat.Total) 
										 		  + "   \r\n"+ "             Fee:  $" + String.format("%.2f", cat.Fee)
										 		  +"   \r\n"+ "    Total Amount:  $" + String.format("%.2f", totalAmount) 
										 		  + "" + applicationId															 		  
										 		  + ""
										 		  + phoneNumber.toString()	
											 	  + "" ;									
								}
									
		   	        					short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));
		   	        					
										retCode = ret;
										
					    		trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTCASHADVANCECOMMAND: %s ", retCode));
					    		trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTCASHADVANCECOMMAND: %s ", command));
				    		
					}
			}	
			catch (Exception e) {
				
				// Failures are journaled with a CA ERROR prefix and traced, and the branch returns
				// RC_NOK.
				WriteJournal("CA ERROR : " + e.getMessage(), MSG401004);
				trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTCASHADVANCECOMMAND ERROR : %s ", e));		
				return retCode = RC_NOK;
			}

			WriteJournal("CA RECEIPT END", MSG401004);
		return retCode;
		}
		
		
		
		// Reads MfkShortPayReceipt. When it is false, including after a failed lookup, the step
		// returns RC_OK at once, and a new background thread journals a start line and calls
		// asaiCashInFW.OOS(); the step neither waits for that thread nor sees its outcome. When
		// the parameter is TRUE the step returns RC_NOK and nothing else happens.
		if (stepParameter.equalsIgnoreCase("CHECKSHORTPAYOOSCOMMAND"))
		{
			
			if(!ReadMfkShortPayReceipt()) {		
				
				retCode = RC_OK;
				
                Thread thread = new Thread(new Runnable() {
                    public void run() {                                 
	               	    // Runs on the new thread, so WriteJournal and OOS may still be executing
	               	    // after process has returned and the shared data dictionary is in use from
	               	    // two threads.
	               	    WriteJournal ("MfkShortPayReceipt Started", MSG401004);
	               	    asaiCashInFW.OOS();

                    }
                });
                // The thread is started and never joined; retCode was set to RC_OK before the
                // thread was created.
                thread.start();
				
			}
			else {
				retCode = RC_NOK;
			}
			
			return retCode;
			
		}
		
		
		// Short pay receipt for cash-in transactions. Unlike the card branches, a printer status
		// of 21 or an error while reading it fails the step at once with RC_NOK instead of
		// resetting the printer.
		if (stepParameter.equalsIgnoreCase("PRINTSHORTPAYCOMMAND"))
		{
	
			try {
				      
				  printerStatus = printerXfs.GetbStatus(); 
				  trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep Printer Status Result : %s ", printerStatus));
				  if (printerStatus == 21){
					  retCode = RC_NOK;
					  return retCode;		  
				  }
				} 
				catch(Exception ex) {		
					retCode = RC_NOK;

					trc.traceEntry(251, String.format("ASAIShortpayPrintingStep.Process Status Error Result: %s ", ex.getMessage()));
					return retCode;
				}
			retCode = RC_OK;
		    PCHAR propertyValue = new PCHAR(3000);
		    // The cash-in transaction comes from ASAICASHIN_TRANSACTION, not from the card
		    // transaction item, and is deserialized to Transaction.
		    this.dataDictionary.GetDataItem(new PCHAR("ASAICASHIN_TRANSACTION"), propertyValue, new ULONG(0));		    
		    trc.traceEntry(250, String.format("ASAIShortpayPrintingStep - Getting Transaction Property: {%s}", propertyValue.getString()));
		    
		    // Fields used below: type for the receipt kind, and total, shortPay, seqNumber and
		    // TotalDispensed() for the amount lines.
		    Transaction transaction = Translator.DeserializeJSON(propertyValue.getString(), Transaction.class);
		    transactionType  = null;		    
			trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep value of transaction type: %s ", transaction.type));
		    				
		    // The type is matched by substring, tested in this order: containing TR gives Voucher
		    // Redemption, BB gives Bill Breaking and ERROR gives ERROR, so a type containing both
		    // TR and BB counts as a voucher. For ERROR or any other type no receipt branch below
		    // matches, and the step returns RC_OK without printing.
		    if(transaction.type.contains("TR")) {
				transactionType = "Voucher Redemption";	
				
			} else if(transaction.type.contains("BB")) {
				transactionType = "Bill Breaking";				
			} else if(transaction.type.contains("ERROR")) {
				transactionType = "ERROR";				
			} 
		    
		    
			try {
			    		    
			    	// The full transaction amount, used only in the donation case of the remaining
			    	// calculation.
			    	float total = transaction.total;
			    	float donation = 0;
			    	float remaining = 0;
			    	
			    	
					// ASAICHARITY_CHANGE_END holds a donated amount as text. With a value,
					// remaining is total minus donation minus dispensed; without one, donation is
					// 0 and remaining is the transaction's shortPay. Example: total 20.75,
					// donation 0.75 and 20.00 dispensed give a remaining of 0.00. A value that is
					// not a number makes parseFloat throw, and the step returns RC_NOK.
					PCHAR ddChange = new PCHAR(5000);
					this.dataDictionary.GetDataItem(new PCHAR("ASAICHARITY_CHANGE_END"), ddChange, new ULONG( 0));
					
					trc.traceEntry(250, String.format("ASAIShortpayPrintingStep - PRINTSHORTPAYCOMMAND - ddChange: {%s}", String.valueOf(ddChange)));
					
					if (ddChange != null && !(ddChange.toString().isEmpty())) {
		            	donation = Float.parseFloat(ddChange.toString());
		            	remaining = total - donation - transaction.TotalDispensed();
		            
					}
		            else {
		            	donation = 0;
		            	remaining = transaction.shortPay;
		            }
		            
		            // Both readers throw on a failed lookup; being inside this try, such a failure
		            // reaches the catch below and returns RC_NOK.
		            boolean donationEnabled = this.ReadDonationLO();
		            boolean coinLessEnabled = this.ReadCoinLessValue();
		            
		        	// Widening to double lets the fractional part be tested: a remaining of 3.75
		        	// minus its int cast 3 leaves 0.75, which is not zero, so the amount has
		        	// cents, while 4.00 leaves 0 and fails the test.
		        	double remainingAsDouble = remaining;
		        	
		    		trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep coinless readcoinless(): %s ", coinLessEnabled));
		    		trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep coinless remaining : %s ", remaining));
		    		
		        	
		        	
		            // Together the four voucher branches cover every combination of the two
		            // settings: coinless with donation and cents, coinless without donation,
		            // donation with or without coinless (which includes coinless with a whole
		            // remaining amount), and neither. transactionType holds only literals assigned
		            // above, so these identity tests match exactly those literals.
		            if (transactionType == "Voucher Redemption" && coinLessEnabled & (remainingAsDouble - (int)remainingAsDouble != 0) && donationEnabled)
		            {
		   	        		
		   	        		
							// Voucher receipt with donation: header, date, time, type and local
							// sequence number, then Total, Dispensed and Remaining, followed by
							// the donation amount. Remaining prints transaction.shortPay rather
							// than the computed remaining.
							String command ="" 
									+ kioskName.toString() + ""
									+ locationAddress.toString()
									+ ""
									+ " " + locationName.toString()
									+ ""
									+ kioskName 					
									+ "\r\n            Date: "+ dateFormat.format(date) + " "
									+ "\r\n            Time: "+  mytime + "  "
									+ "\r\nTransaction Type: "+ transactionType  
									+ "\r\n    Local Seq No: "+ transaction.seqNumber 
									+"\r\nTotal    : $ "  + "" + String.format("%.2f", transaction.total) 
									+ "\r\nDispensed: $ "+ "" + String.format("%.2f", transaction.TotalDispensed()).trim() 
									+ "\r\nRemaining: $ "+ "" + String.format("%.2f",transaction.shortPay) 
									+ "\r\nDonation : $ "+ String.format("%.2f", donation)
									+""
							.toString();
						
							short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));
			    			trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep coinles and Donation Printer Result : %s ", ret));
			    			
			    			// A zero print result returns RC_OK at once; any other result records
			    			// RC_NOK and falls through the else-if chain to the return at the end
			    			// of this branch.
			    			if (ret == 0 ) {
			    					    				
			    				retCode = RC_OK;
			    				return retCode;
			    			}else {
			    				
			    				retCode = RC_NOK;
			    			}
			            	
			          }	
		            else if (transactionType == "Voucher Redemption" && coinLessEnabled && !donationEnabled) 
		            {
		            	// Same layout without the Donation line, used when coinless is on and
		            	// donation is off.
		            	String command ="" 
								+ kioskName.toString() + ""
								+ locationAddress.toString()
								+ ""
								+ " " + locationName.toString()
								+ ""
								+ kioskName 					
								+ "\r\n            Date: "+ dateFormat.format(date) + " "
								+ "\r\n            Time: "+  mytime + "  "
								+ "\r\nTransaction Type: "+ transactionType  
								+ "\r\n    Local Seq No: "+ transaction.seqNumber 
								+"\r\nTotal    : $ "  + "" + String.format("%.2f", transaction.total) 
								+ "\r\nDispensed: $ "+ "" + String.format("%.2f", transaction.TotalDispensed()).trim() 
								+ "\r\nRemaining: $ "+ "" + String.format("%.2f",transaction.shortPay) 
								+""
						.toString();
					
						short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));
		    			trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep coinless no Donation Printer Result : %s ", ret));
		    			
		    			if (ret == 0 ) {
		    				    				
		    				retCode = RC_OK;
		    				return retCode;
		    			}else {
		    				
		    				retCode = RC_NOK;
		    			}
		            }
		            else if (transactionType == "Voucher Redemption" && donationEnabled )
		            {
		            	// Same layout as the first voucher receipt, Donation line included; the
		            	// donation prints as 0.00 when no change amount was stored.
		            	String command ="" 
								+ kioskName.toString() + ""
								+ locationAddress.toString()
								+ ""
								+ " " + locationName.toString()
								+ ""
								+ kioskName 					
								+ "\r\n            Date: "+ dateFormat.format(date) + " "
								+ "\r\n            Time: "+  mytime + "  "
								+ "\r\nTransaction Type: "+ transactionType  
								+ "\r\n    Local Seq No: "+ transaction.seqNumber 
								+"\r\nTotal    : $ "  + "" + String.format("%.2f", transaction.total) 
								+ "\r\nDispensed: $ "+ "" + String.format("%.2f", transaction.TotalDispensed()).trim() 
								+ "\r\nRemaining: $ "+ "" + String.format("%.2f",transaction.shortPay) 
								+ "\r\nDonation : $ "+ String.format("%.2f", donation)
								+""
						.toString();
					
						short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));
		    			trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep Donation true Printer Result : %s ", ret));
		    			
		    			if (ret == 0 ) {
		    				    				
		    				retCode = RC_OK;

		    				return retCode;
		    			}else {
		    				
		    				retCode = RC_NOK;
		    			}
		            }
		            else if (transactionType == "Voucher Redemption" && !donationEnabled && !coinLessEnabled) 
		            {
		            	// Plain voucher receipt for kiosks with both settings disabled.
		            	String command ="" 
								+ kioskName.toString() + ""
								+ locationAddress.toString()
								+ ""
								+ " " + locationName.toString()
								+ ""
								+ kioskName 					
								+ "\r\n            Date: "+ dateFormat.format(date) + " "
								+ "\r\n            Time: "+  mytime + "  "
								+ "\r\nTransaction Type: "+ transactionType  
								+ "\r\n    Local Seq No: "+ transaction.seqNumber 
								+"\r\nTotal    : $ "  + "" + String.format("%.2f", transaction.total) 
								+ "\r\nDispensed: $ "+ "" + String.format("%.2f", transaction.TotalDispensed()).trim() 
								+ "\r\nRemaining: $ "+ "" + String.format("%.2f",transaction.shortPay) 
								+""
						.toString();
					
						short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));
		    			trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep TR Printer Result : %s ", ret));
		    			
		    			if (ret == 0 ) {
		    				    				
		    				retCode = RC_OK;
		    				return retCode;
		    			}else {
		    				
		    				retCode = RC_NOK;
		    			}
		            }
		            else if (transactionType == "Bill Breaking")
		            {
		   	        							
						// Bill breaking uses the plain layout whatever the coinless and donation
						// settings are; unlike the voucher branches it only sets retCode and
						// leaves through the return below.
						String command ="" 
								+ kioskName.toString() + ""
								+ locationAddress.toString()
								+ ""
								+ " " + locationName.toString()
								+ ""
								+ kioskName 					
								+ "\r\n            Date: "+ dateFormat.format(date) + " "
								+ "\r\n            Time: "+  mytime + "  "
								+ "\r\nTransaction Type: "+ transactionType  
								+ "\r\n    Local Seq No: "+ transaction.seqNumber 
								+"\r\nTotal    : $ "  + "" + String.format("%.2f", transaction.total) 
								+ "\r\nDispensed: $ "+ "" + String.format("%.2f", transaction.TotalDispensed()).trim() 
								+ "\r\nRemaining: $ "+ "" + String.format("%.2f",transaction.shortPay) 
								+""
						.toString();
					
						short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));
		    			trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep BB Printer Result : %s ", ret));
		    			
		    			if (ret == 0 ) {
		    				retCode = RC_OK;
		    			}else {
		    				retCode = RC_NOK;
		    			}
							        							
		            }
		        
			        
			} catch (Exception e) {
	             
	            // Every exception in the try ends here, including those from the parameter reads,
	            // the float parse and PrintRaw. The trace shows the retCode held at that point,
	            // but the step returns RC_NOK.
	            trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTSHORTPAYCOMMAND ERROR Code Returned: %s ", retCode));
	            return RC_NOK;
	        }
	    	
			
		    // Reached after a failed voucher print (RC_NOK), after bill breaking, or when no
		    // receipt branch matched, in which case retCode is still the RC_OK set after the
		    // status check.
		    return retCode;
		}
	
		
		

		
		
		// Short pay receipt for card transactions read from ASAICASHADV_TRANSACTION. Its journal
		// lines reuse the POSTICKETPURCHASE labels of the ticket branch. The TrnType mapping is an
		// else-if chain: 3 gives CashAdvance Debit, 2 CashAdvance Credit, 8 POSTicket Debit, 9
		// Debit Dispense, and anything else ERROR.
		if (stepParameter.equalsIgnoreCase("PRINTSHORTPAYPURCHARSECOMMAND"))
		{
			
			hostSeqNumber = "";
		    applicationId = "";
		    pan ="";
		    approvalCode = "";
		    terminalId = "";
		    transactionType = "";
		    orderId = ""; 
		    totalAmount=0;
			
			printerStatus = printerXfs.GetbStatus(); 
			WriteJournal("POSTICKETPURCHASE RECEIPT START", MSG401004);
			WriteJournal("Printer Status Before send command :" + printerStatus, MSG401004);
			WriteJournal("If printer status is 21 Bad News, and i send reset command ", MSG401004);
			// As in the POS ticket branch, a status of 21 triggers Reset and printing continues.
			if (printerStatus == 21)
			{
				printerXfs.Reset();	
			}
			WriteJournal("If printer status is 20 all good ", MSG401004);
			
			try {
				
				 	trc.traceEntry(250, "ASAIShortpayPrintingStep - propertyValuecat Starting: ");
				 	
				 	PCHAR propertyValuecat = new PCHAR(3000);
				 	trc.traceEntry(250, "ASAIShortpayPrintingStep - propertyValuecat Next ASAICASHADV_TRANSACTION: ");
					this.dataDictionary.GetDataItem(new PCHAR("ASAICASHADV_TRANSACTION"), propertyValuecat, new ULONG(0));

					trc.traceEntry(250, String.format("ASAIShortpayPrintingStep - propertyValuecat Getting Transaction Property: %s ", propertyValuecat.toString()));
					WriteJournal("value of propertyValuecat : " + propertyValuecat.toString() , MSG401004);
					CATransaction cat = Translator.DeserializeJSON(propertyValuecat.toString(), CATransaction.class);
				
					
					if (cat.TrnType == 3)
					{
						transactionType = "CashAdvance Debit";	
					}
					else if (cat.TrnType == 2)
					{
						transactionType = "CashAdvance Credit";	
					}
					else if (cat.TrnType == 8)
					{
						transactionType = "POSTicket Debit";	
					}					
					else if (cat.TrnType == 9)
					{
						transactionType = "Debit Dispense";	
					}
					else
					{	
						transactionType = "ERROR";
					}
					
					// The journal line shows the numeric TrnType followed directly by the label,
					// for example 3CashAdvance Debit.
					WriteJournal("ASAIShortpayPrintingStep POSTICKETPURCHASE : " + cat.TrnType + transactionType, MSG401004);

					if(cat.OrderId == null) {
						orderId = " ";
					}
					else
					{
						orderId = cat.OrderId;
					}

					if(cat.HostSeqNumber == null) {
				    		hostSeqNumber = "    ";
				    }
					else	
					{   
						hostSeqNumber = cat.HostSeqNumber.toString();
				   		   
				    }
					
					//Aid				
					try 
					{

						if(cat.ApplicationId == null) {
							applicationId = " ";
						}
						else
					    {             
							applicationId = cat.ApplicationId.toString().trim();
							
						}
					}
					catch (Exception e) {
						WriteJournal("POSTICKETPURCHASE ERROR Aid : " + e.getMessage(), MSG401004);
						trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTPOSTICKETPURCHARSECOMMAND ERROR : %s ", e));
						WriteJournal("POSTICKETPURCHASE Go for Default Aid ", MSG401004);
						applicationId = " ";
					}
					
					
					if(cat.PAN == null) {
				    		pan = "XXXXXXXXXXXX";
				    }
					else
					{    
						pan = cat.PAN;
					}
					
					if(cat.ApprovalCode == null) {
				    		approvalCode = "000";
				    }
					else	
					{   
						approvalCode = cat.ApprovalCode;
				    }
					
					if(cat.TerminalId == null) {
				    	terminalId = "";
				    }
					else	
					{   
						terminalId = cat.TerminalId;
				    }
					
					
					
					// Total plus Fee feeds only the Total Amount line of the 5500 layout; the
					// short pay layout below prints Total, the dispensed amount and their
					// difference.
					totalAmount = cat.Total + cat.Fee;
					

					
					
					String kiosktype = Advapi32Util.registryGetStringValue(
		       				WinReg.HKEY_LOCAL_MACHINE,
		       		        "SOFTWARE\\WOW6432Node\\Wincor Nixdorf\\VelriVel\\CurrentVersion\\CCSopStep\\SOP_STEPTBL\\ASAI",
		       		        "Kiosk"
		       		);
					
					WriteJournal("Kiosk Type  : "+ kiosktype, MSG401004);


		   	   
					// On 5500 kiosks this branch prints the POS ticket purchase layout followed by
					// the control sequence and returns the first print result.
					if(kiosktype.equalsIgnoreCase("5500")) {			
						
						String GS = String.valueOf((char)(29));
						String ESC = String.valueOf((char)(27));				    
						String COMMANDC  = "";
						COMMANDC = ESC + "@";
						COMMANDC = COMMANDC + GS  + ""  + '0';
		 				
		    
		   	        			String command = "";
								if (transactionType == "Debit")		
								{			
									command ="                "+ kioskName.toString() + "" 
																 + locationAddress.toString() +""
																 + " " + locationName.toString()
																 + "\r\n\r\n       POS TICKET \r\n       PURCHASE\r\n\r\n            Type:  "	
																 + transactionType + "     "																  											
																  +"\r\n"+ "      Kiosk Name:  " + kioskName.toString() 														
														 		  +"     \r\n"+ "     Terminal ID:  " + terminalId 	
														 		  +"       \r\n"+ "            Date:  " + dateFormat.format(date) 
														 		  +"        \r\n"+ "            Time:  " + mytime 
														 		  +"       \r\n"+ "     Card Number:  " + pan 
														 		  +"   \r\n"+ "Auth/Response No:  " + approvalCode 
														 		  +"          \r\n"+ "          Amount:  $" + String.format("%.2f", cat.Total)
														 		  + "   \r\n"+ "             Fee:  $"+ String.format("%.2f", cat.Fee)
														 		  +"   \r\n"+ "    Total Amount:  $" + String.format("%.2f", totalAmount) 
																  + "" + applicationId															 		  
																  +"  \r\n\r\n                         \r\n\r\n           For problems call \r\n           "
																  + phoneNumber.toString()+"\r\n             Thank You";

								}else {
									
									command ="                "+ kioskName.toString() + "" 
											+ locationAddress.toString() +""
											 + " " + locationName.toString()
											 + "\r\n\r\n       POS TICKET \r\n       PURCHASE\r\n\r\n            Type:  "	
											 + transactionType + "     "																  											
											  +"\r\n"+ "      Kiosk Name:  " + kioskName.toString() 														
									 		  +"     \r\n"+ "     Terminal ID:  " + terminalId 	
									 		  +"       \r\n"+ "            Date:  " + dateFormat.format(date) 
									 		  +"        \r\n"+ "            Time:  " + mytime 
									 		  +"       \r\n"+ "     Card Number:  " + pan 
									 		  +"   \r\n"+ "Auth/Response No:  " + approvalCode 
									 		  +"          \r\n"+ "        Order Id:  "  + orderId 	
									 		  +"     \r\n"+ "          Amount:  $" + String.format("%.2f", cat.Total)
									 		  + "   \r\n"+ "             Fee:  $"+ String.format("%.2f", cat.Fee)
									 		  +"   \r\n"+ "    Total Amount:  $" + String.format("%.2f", totalAmount) 
											  + "" + applicationId															 		  
											  +"  \r\n\r\n           For problems call \r\n           "
											  + phoneNumber.toString()+"\r\n             Thank You";
									
								}
											
		   	        					short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));	
		   	        					Thread.sleep(500);
		   	        					printerXfs.PrintRaw(new PBYTE(COMMANDC), new USHORT(COMMANDC.length()));
		   	        					
										WriteJournal("Result of printing : "+ ret, MSG401004);	
										
										retCode = ret;
										
										return retCode;
							
					}
					else {
						
		   	        			String command = "";
								command ="" 
										+ kioskName.toString() + ""
										+ locationAddress.toString()
										+ ""
										+ locationName.toString()
										+ ""
										+ "\u001bM   SHORT PAY\u001bw0" 
										+ ""
										+ ""
										 + kioskName 					
										 + "\r\n            Date: "+ dateFormat.format(date) 
										 + "\r\n            Time: "+  mytime 
										 + "\r\nTransaction Type: "+ transactionType  
										 + "\r\n    Local Seq No: "+ cat.LocalSeqNumber 
										 + "\r\n     Terminal ID:  " + terminalId
										 + "\r\nAuth/Response No:  " + approvalCode 							 		  
										 +"" 
										 + "\r\nTotal    : $ "  + String.format("%.2f", cat.Total) 								 		  
										 + "\r\nDispensed: $ "+ String.format("%.2f", cat.TotalDispensed()) 
										 + "\r\nRemaining: $ "+  String.format("%.2f", cat.Total - cat.TotalDispensed()) 
										 + "" 
										 + "" 
							 	  + "" ;
							
								// The full receipt text, card fields included, is journaled before
								// printing; the print result is then journaled and returned as the
								// step code.
								WriteJournal("Sent to printing : "+ command, MSG401004);
		   	        			
	
		   	        					short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));	   
		   	        					WriteJournal("Result of printing : "+ ret, MSG401004);	
		   	        					retCode = ret;
		   	        					
					    trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTPOSTICKETPURCHARSECOMMAND: %s ", retCode));
					    trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTPOSTICKETPURCHARSECOMMAND: %s ", command));
				    		
					}
			}	
			catch (Exception e) {
				
				WriteJournal("POSTICKETPURCHASE ERROR : " + e.getMessage(), MSG401004);
				trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTPOSTICKETPURCHARSECOMMAND ERROR : %s ", e));	
				return retCode = RC_NOK;			
			}

			WriteJournal("POSTICKETPURCHASE RECEIPT END", MSG401004);
		return retCode;
		}
		
		
		
		
		// ******************************************************************************************************
		// Print an electronic version
		// of an ECheck
		// ******************************************************************************************************
		
		if (stepParameter.equalsIgnoreCase("PRINTECHECK"))
		{			
			// E-check receipt. The kiosk name, location name and phone number are fetched again,
			// and the city, state and zip code are added. The transaction comes from
			// ASAIECHECK_TRANSACTION and is deserialized to ECheckTransaction.
			trc.traceEntry(250, "ASAIEcheckPrintingStep - Entering PRINTECHECK: ");
			
			String transactionId = "";
			String limitExpirationDateTime = "";
			String accountId = "";
			String checkNumber = "";
			String traceId  = "";
			String ApprovalCode  = "";
			String asaiTraceId  = "";
			String datetimetran  = "";			
			
			
			GetLocationAddress();
			kioskName = GetKioskName();
		    locationName = GetLocationName();
		    phoneNumber = GetPhoneNumber();
		    String locationCity = GetLocationCity();
			String locationState = GetLocationState();
			String locationZipCode = GetLocationZipCode();
		    
			try {
				
				 	trc.traceEntry(250, "ASAIEcheckPrintingStep - propertyValuecat Starting: ");
				 	
				 	PCHAR propertyValueEcheck = new PCHAR(3000);
				 	trc.traceEntry(250, "ASAIEcheckPrintingStep - propertyValuecat Next ASAICASHADV_TRANSACTION: ");
					this.dataDictionary.GetDataItem(new PCHAR("ASAIECHECK_TRANSACTION"), propertyValueEcheck, new ULONG(0));
					trc.traceEntry(250, String.format("ASAIEcheckPrintingStep - propertyValuecat Getting Transaction Property: %s ", propertyValueEcheck.toString()));

					ECheckTransaction echeck = Translator.DeserializeJSON(propertyValueEcheck.toString(), ECheckTransaction.class);
				
					// Each string field of the e-check defaults to an empty string when null, so a
					// missing value prints as a blank after its label rather than as the word
					// null.
					if(echeck.transactionId == null) {
						transactionId = "";
					}
					else
					{
						transactionId = echeck.transactionId;
					}
					
					if (echeck.limitExpirationDateTime == null) {
						limitExpirationDateTime = "";
					}
					else
					{
						limitExpirationDateTime = echeck.limitExpirationDateTime;
					}
					
					
					if (echeck.bankAccount == null) {
						accountId = "";
					}
					else
					{
						accountId = echeck.bankAccount;
					}
					
					

					if (echeck.checkNumber == null) {
						checkNumber = "";
					}
					else
					{
						checkNumber = echeck.checkNumber;
					}
					
					
					if (echeck.traceId == null) {
						traceId = "";
					}
					else
					{
						traceId = echeck.traceId;
					}
					
					
					
					if (echeck.ApprovalCode == null) {
						ApprovalCode = "";
					}
					else
					{
						ApprovalCode = echeck.ApprovalCode;
					}
					
					
					
					if (echeck.asaiTraceId == null) {
						asaiTraceId = "";
					}
					else
					{
						asaiTraceId = echeck.asaiTraceId;
					}
					
					

					if (echeck.dateTimeTransaction == null) {
						datetimetran = "";
					}
					else
					{
						datetimetran = echeck.dateTimeTransaction;
					}
					
					
					
					PRTSTATUS_REC pStatus = new PRTSTATUS_REC();
					printerXfs.Status(pStatus);
					
		   	        String GS = String.valueOf((char)(29));	
				    String ESC = String.valueOf((char)(27));				    
				    String COMMANDC  = "";
				    COMMANDC = ESC + "@";
				    COMMANDC = COMMANDC + GS  + ""  + '0';
				    		
					// The amount debited from the account is Total plus Fee, You will receive
					// shows Total alone, and the fee appears on its own lines. Example: Total
					// 200.00 and Fee 4.95 print will be debited $204.95, You will receive: $200.00
					// and a fee of $4.95.
					float total =  echeck.Total + echeck.Fee;
					
					// Layout: city, state and zip code; phone; merchant number from transactionId;
					// the transaction date text as received; the terminal from kioskName; the
					// limit balance and its expiry; asterisks followed by bankAccount; the amounts
					// and trace ids; then the fixed authorization text and a contact line.
					String command = "" +   							
							 locationCity.toString() + " " + locationState.toString() + " " + locationZipCode.toString() +  
							 
 							"\r\n    Phone Number: "+ phoneNumber.toString() + 
							"\r\n    Merchant #" + transactionId + 
							"\r\n    Date: " + datetimetran +											
							"\r\n    Terminal #:" + kioskName.toString() +"\r\n"+ 
							"\r\nAvailable Check limit balance : $" +  String.format("%.2f", echeck.limitBalance) + 
							"\r\nwill expire:  " + limitExpirationDateTime + 
							"\r\n" +																		
							"\r\nYour bank account ******"+ accountId +												
							"\r\nwill be debited $"+String.format("%.2f", total)  +											
							"\r\nCheck number: " +  checkNumber   +   			
							"\r\nYou will receive: $"+String.format("%.2f", echeck.Total) +	
							"\r\n"  +											
							"\r\n"+locationName.toString() + " will keep its fee of: $"+String.format("%.2f", echeck.Fee) +										
							"     \r\nTrace ID: "+  traceId +											
							"\r\nApproval code: "+ ApprovalCode + 											
							"\r\nPassport Trace ID: "+  asaiTraceId +

							"\r\n" + 
							"\r\nWhen you provide a check as payment,you"       + 
							"\r\nauthorize us to use information from your check" +
							"\r\nto process a one-time Electronic Funds Transfer" +
							"\r\n(EFT) or draft drawn from your account,"         +  
							"\r\nor process the payment as a check transaction." + 
							"\r\nYou also authorize us to process credit"       + 
							"\r\nadjustments,if aplicable.If your payment is"    +
							"\r\nreturned unpaid,you authorize us or our service"+ 
							"\r\nprovider to collect your payment and the"       +
							"\r\nReturn Fee amount below by EFT(s) or draft(s)"  +
							"\r\nfrom your account."   								 										
							+ "\r\n" + "\r\nFee Amount: $"+String.format("%.2f", echeck.Fee)
							
							+ "\r\n" +
							"\r\nThank you for using ASAI check.If you have"   + 
							"\r\nquestions regarding this transaction please"  + 
							"\r\ncontact us at "   +  phoneNumber.toString()+ "";	
					
					// Unlike the decline and void branches, this one maps the print result to
					// RC_OK or RC_NOK after a 500 millisecond pause, and the pause runs whatever
					// the result is.
					short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));	     		

	  					trc.traceEntry(250, String.format("ASAIEcheckPrintingStep - printerXfs.PrintRaw: %s",ret));
						Thread.sleep(500);					
					
						if (ret == 0 ) {
			    			retCode = RC_OK;
			    		}else {
			    			
			    			retCode = RC_NOK;
			    		}					

						
			    		trc.traceEntry(251, String.format(" ASAIEcheckPrintingStep.PRINTECHECK: %s ", retCode));	    		
			    		trc.traceEntry(251, String.format(" ASAIEcheckPrintingStep.PRINTECHECK: %s ", command));					
			    		return retCode;
							    		
					}
			catch (Exception e) {
					
					
					// Any failure in the data dictionary read, the deserialization or the printing
					// is traced and returns RC_NOK; none of the e-check branches write to the
					// journal.
					trc.traceEntry(251, String.format(" ASAIEcheckPrintingStep.PRINTECHECK ERROR : %s ", e));
					
					retCode = RC_NOK;
					return retCode;
					
				}
		
		}
		
		
		// ******************************************************************************************************
		// Print an electronic version
		// of an ECheck decline
		// ******************************************************************************************************
		
		if (stepParameter.equalsIgnoreCase("PRINTECHECKDECLINE"))
		{
			
			
			// Decline receipt for an e-check. It refreshes the location address along with the
			// other lookups, and prints the denial record number, which stays empty when the
			// transaction has none.
			trc.traceEntry(250, "ASAIEcheckPrintingStep - Entering PRINTECHECKDECLINE: ");
			
			String transactionId = "";
			String asaiTraceId  = "";
			String datetimetran  = "";	
			
			String accountId = "";
			String denialRecordNumber = "";
			
			
			
			locationAddress = GetLocationAddress();
			kioskName = GetKioskName();
		    locationName = GetLocationName();
		    phoneNumber = GetPhoneNumber();
		    String locationCity = GetLocationCity();
			String locationState = GetLocationState();
			String locationZipCode = GetLocationZipCode();
		    
			try {
				
				 	trc.traceEntry(250, "ASAIEcheckPrintingStep DECLINE - propertyValuecat Starting: ");
				 	
				 	PCHAR propertyValueEcheck = new PCHAR(3000);
				 	trc.traceEntry(250, "ASAIEcheckPrintingStep DECLINE - propertyValuecat Next ASAICASHADV_TRANSACTION: ");
					this.dataDictionary.GetDataItem(new PCHAR("ASAIECHECK_TRANSACTION"), propertyValueEcheck, new ULONG(0));
					trc.traceEntry(250, String.format("ASAIEcheckPrintingStep DECLINE - propertyValuecat Getting Transaction Property: %s ", propertyValueEcheck.toString()));

					ECheckTransaction echeck = Translator.DeserializeJSON(propertyValueEcheck.toString(), ECheckTransaction.class);
				
					if(echeck.transactionId == null) {
						transactionId = "";
					}
					else
					{
						transactionId = echeck.transactionId;
					}
					
					
					// Unlike the other fields, denialRecordNumber is copied only when present, and
					// its initial empty string stays otherwise.
					if(echeck.denialRecordNumber != null) {						
						denialRecordNumber = echeck.denialRecordNumber;
					}
					
					
					if (echeck.asaiTraceId == null) {
						asaiTraceId = "";
					}
					else
					{
						asaiTraceId = echeck.asaiTraceId;
					}
					
					
					
					if (echeck.dateTimeTransaction == null) {
						datetimetran = "";
					}
					else
					{
						datetimetran = echeck.dateTimeTransaction;
					}
					
					
					if (echeck.bankAccount == null) {
						accountId = "";
					}
					else
					{
						accountId = echeck.bankAccount;
					}
					
					
					// City, state and zip code are joined here with no separators, and the check
					// amount label is followed only by a space. The raw PrintRaw result is
					// returned as the step code.
					String command = "" +   							
							 locationName.toString() + "" +
							 locationAddress.toString() + "\r\n\r\n" +						 
							 locationCity.toString() + locationState.toString() + locationZipCode.toString() + ""+
								 
							 phoneNumber.toString() + 																
							"\r\n    Merchant #" + transactionId + 
							"\r\n     Date: " + datetimetran + 												
							"\r\n    Terminal #:" + kioskName.toString() + 													
							"\r\n\r\nDENIAL RECORD #: "+  denialRecordNumber +													
							"\r\n CHECK AMOUNT:  " + " " + 																		
							"\r\n\r\nACCOUNT #: " + accountId + ""		
							;
					
					short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));		
					
					retCode = ret;

						
			    		trc.traceEntry(251, String.format(" ASAIEcheckPrintingStep.PRINTECHECKDECLINE: %s ", retCode));	    		
			    		trc.traceEntry(251, String.format(" ASAIEcheckPrintingStep.PRINTECHECKDECLINE: %s ", command));
			    		
			    		return retCode;
							    		
					}
			catch (Exception e) {
					
					
					trc.traceEntry(251, String.format(" ASAIEcheckPrintingStep.PRINTECHECKDECLINE ERROR : %s ", e));			
					retCode = RC_NOK;			
					return retCode;
					
				}
		
		}			
		
		
		// Void receipt for an e-check, using the same lookups and transaction item as the decline
		// branch; it prints the check number, the trace ids and a fixed contact text.
		if (stepParameter.equalsIgnoreCase("PRINTECHECKVOID"))
		{
			
			
			trc.traceEntry(250, "ASAIEcheckPrintingStep - Entering PRINTECHECKVOID: ");
			
			String transactionId = "";
			String checkNumber = "";
			String traceId  = "";			
			String asaiTraceId  = "";
			String datetimetran  = "";	
			
						
			locationAddress = GetLocationAddress();
			kioskName = GetKioskName();
		    locationName = GetLocationName();
		    phoneNumber = GetPhoneNumber();
		    String locationCity = GetLocationCity();
			String locationState = GetLocationState();
			String locationZipCode = GetLocationZipCode();
		    
			try {
				
				 	trc.traceEntry(250, "ASAIEcheckPrintingStep VOID - propertyValuecat Starting: ");
				 	
				 	PCHAR propertyValueEcheck = new PCHAR(3000);
				 	trc.traceEntry(250, "ASAIEcheckPrintingStep VOID - propertyValuecat Next ASAICASHADV_TRANSACTION: ");
					this.dataDictionary.GetDataItem(new PCHAR("ASAIECHECK_TRANSACTION"), propertyValueEcheck, new ULONG(0));
					trc.traceEntry(250, String.format("ASAIEcheckPrintingStep VOID - propertyValuecat Getting Transaction Property: %s ", propertyValueEcheck.toString()));

					ECheckTransaction echeck = Translator.DeserializeJSON(propertyValueEcheck.toString(), ECheckTransaction.class);
				
					if(echeck.transactionId == null) {
						transactionId = "";
					}
					else
					{
						transactionId = echeck.transactionId;
					}
					
					
											
					if (echeck.checkNumber == null) {
						checkNumber = "";
					}
					else
					{
						checkNumber = echeck.checkNumber;
					}
					
					
					if (echeck.traceId == null) {
						traceId = "";
					}
					else
					{
						traceId = echeck.traceId;
					}
				
					
					if (echeck.asaiTraceId == null) {
						asaiTraceId = "";
					}
					else
					{
						asaiTraceId = echeck.asaiTraceId;
					}
					
					if (echeck.dateTimeTransaction == null) {
						datetimetran = "";
					}
					else
					{
						datetimetran = echeck.dateTimeTransaction;
					}
					
					
					// The trace id follows the check number directly, with no label or line break,
					// and the phone number follows us at directly.
					String command = "" +   							
							 locationName.toString() + "" +
							 locationAddress.toString() + "\r\n\r\n" +						 
							 locationCity.toString() + locationState.toString() + locationZipCode.toString() + ""+
								 
							 phoneNumber.toString() + 																
							"\r\n    Merchant #" + transactionId + 
							"\r\n     Date: " + datetimetran  +												
							"\r\n    Terminal #:" + kioskName.toString() +													
							        
							"\r\n\r\n"
							+ "  ELECTRONIC VOID   " +
							
							"\r\nCheck number: "+ checkNumber + "" + 
							traceId + 
							"\r\nASAI Trace ID: " + asaiTraceId +
							"\r\nThank you for using ASAI check             " +
							"\r\nIf you have questions regarding" +
							"\r\nthis transaction please contact" +
							"\r\nus at" + phoneNumber.toString() + "" 
							;
	
					
					// As in the decline branch, the printer's return value is passed back
					// unchanged.
					short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));		
					
					retCode = ret;

						
			    		trc.traceEntry(251, String.format(" ASAIEcheckPrintingStep.PRINTECHECKVOID: %s ", retCode));	    		
			    		trc.traceEntry(251, String.format(" ASAIEcheckPrintingStep.PRINTECHECKVOID: %s ", command));
			    		
			    		return retCode;
							    		
					}
			catch (Exception e) {
					
					
					trc.traceEntry(251, String.format(" ASAIEcheckPrintingStep.PRINTECHECKVOID ERROR : %s ", e));			
					retCode = RC_NOK;			
					return retCode;
					
				}
		
		}	
		
		
		
		
		
		// Donation receipt. As in PRINTSHORTPAYCOMMAND, a printer status of 21 or an error while
		// reading it fails the step with RC_NOK before anything is printed.
		if (stepParameter.equalsIgnoreCase("PRINTDONATIONRECEIPTCOMMAND"))
		{
	
			try {
				      
				  printerStatus = printerXfs.GetbStatus(); 
				  trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep Printer Status Result : %s ", printerStatus));
				  if (printerStatus == 21){
					  retCode = RC_NOK;
					  return retCode;		  
				  }
				} 
				catch(Exception ex) {		
					retCode = RC_NOK;

					trc.traceEntry(251, String.format("ASAIShortpayPrintingStep.Process Status Error Result: %s ", ex.getMessage()));
					return retCode;
				}
			try {			    	
				
			    	retCode = RC_OK;
			    	
			    	float donation =  0;
			    		
			        // The DonationReceipt registry value switches the receipt. Only FALSE, in any
			        // letter case, skips printing and returns RC_OK, and any other value prints. A
			        // value that cannot be read makes the registry call throw, and the catch
			        // returns RC_NOK.
			        String enableReceipt = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE,
			        		"SOFTWARE\\WOW6432Node\\Wincor Nixdorf\\VelriVel\\CurrentVersion\\CCSopStep\\SOP_STEPTBL\\ASAI",
			                "DonationReceipt"
			        );
			        
			        trc.traceEntry(250, String.format("ASAIShortpayPrintingStep - PRINTSHORTPAYCOMMAND - EnableReceipt: {%s}", String.valueOf(enableReceipt)));
			        
			        if (!enableReceipt.equalsIgnoreCase("FALSE")) {
		   	        		
			        
						// The donation amount comes from ASAICHARITY_CHANGE_END as text and is 0
						// when empty; a non-numeric value throws in parseFloat and ends in RC_NOK.
						// The charity name from ASAICHARITY_NAME prints empty when it is not set.
						PCHAR propertyChange = new PCHAR(5000);
						this.dataDictionary.GetDataItem(new PCHAR("ASAICHARITY_CHANGE_END"), propertyChange, new ULONG( 0));						
						trc.traceEntry(250, String.format("ASAIShortpayPrintingStep - PRINTSHORTPAYCOMMAND - ddChange: {%s}", String.valueOf(propertyChange)));
						
						if (propertyChange != null && !(propertyChange.toString().isEmpty())) {
			            	donation = Float.parseFloat(propertyChange.toString());
			        
						}
			            else {
			            	donation = 0;
			            	
			            }
						
						PCHAR propertyCharity = new PCHAR(5000);
						this.dataDictionary.GetDataItem(new PCHAR("ASAICHARITY_NAME"), propertyCharity, new ULONG( 0));
						
						String charityName = "";
						
						if (propertyCharity != null && !(propertyCharity.toString().isEmpty())) {
							charityName = propertyCharity.toString();
				        
						}
			            else {
			            	charityName = "";
			            	
			            }
										
			   				
							// Layout: header, a DONATION title followed by an inline escape
							// sequence, kiosk name, date and time, the amount with two decimals,
							// the charity name and a thank-you line. For example, a stored value
							// of 1.5 prints Donation: $ 1.50.
							String command ="" 
									+ kioskName.toString() + ""
									+ locationAddress.toString()
									+ ""
									+ " " + locationName.toString()
									+ "\r\n\r\n" 
									+ ""
									+ "   DONATION" + "\u001bw0"
									+ "\r\n\r\n"
									+ ""
									+ "      Kiosk Name: " + kioskName 					
									+ "\r\n            Date: "+ dateFormat.format(date) 
									+ "\r\n            Time: "+  mytime 
									+ "\r\n\r\n"
									+ ""
									+ "Donation: $ "+ String.format("%.2f", donation)
									+ "\r\n"
									+ "Donated to: " 
									+ "\r\n"
									+ charityName .toString() 
									+ ""
									+ "\r\n\r\n"
									+ ""
									+ "       Thank you for your donation"
									+ "\r\n"
									
									+ ""
							.toString();
				
							
							short ret = printerXfs.PrintRaw(new PBYTE(command), new USHORT(command.length()));
			    			trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep Print Donation Receipt Result : %s ", ret));
			    			
			    			// Zero from PrintRaw gives RC_OK and anything else RC_NOK; the result
			    			// is returned after the try.
			    			if (ret == 0 ) {
			    				    				
			    				retCode = RC_OK;
			    			}else {
			    				
			    				retCode = RC_NOK;
			    		}
			        }else
		        	{
		        		retCode = RC_OK;
		        	}        
			        
			} catch (Exception e) {
	             
	            // The trace shows the retCode held when the failure happened, while the step
	            // itself returns RC_NOK.
	            trc.traceEntry(251, String.format(" ASAIShortpayPrintingStep.PRINTDONATIONRECEIPTCOMMAND ERROR Code Returned: %s ", retCode));
	            return RC_NOK;
	        }
	    	
			
		    return retCode;
		}
		
		if (stepParameter.equalsIgnoreCase( "STATUS" ))
    	{
			short ret = printerXfs.GetbStatus(); 
			trc.traceEntry(251, "ASAIShortPayPrintingStep:: GetbStatus", ret);
			
			
			WriteJournal("Printer status number : "+ ret, 400024);
				
    		if (ret == 21) {
    			PRTSTATUS_REC status = new PRTSTATUS_REC();          	
    			ret = printerXfs.Status(status);
    			trc.traceEntry(251, "ASAIShortPayPrintingStep:: Status fwDevice {0}", status.fwDevice.get());
    			trc.traceEntry(251, "ASAIShortPayPrintingStep:: Status fwMedia", status.fwMedia.get());
    			trc.traceEntry(251, "ASAIShortPayPrintingStep:: Status fwPaper", status.fwPaper.get());
    			trc.traceEntry(251, "ASAIShortPayPrintingStep:: Status fwToner", status.fwToner.get());
    			trc.traceEntry(251, "ASAIShortPayPrintingStep:: Status fwRetractBin", status.fwRetractBin.get());
    			trc.traceEntry(251, "ASAIShortPayPrintingStep:: Status fwInk", status.fwInk.get());
    			trc.traceEntry(251, "ASAIShortPayPrintingStep:: Status fwLamp", status.fwLamp.get());
    			trc.traceEntry(251, "ASAIShortPayPrintingStep:: Status fwPaper2", status.fwPaper2.get());
    			
    			retCode = RC_NOK;    			
    		}    		    		
    		else {
    			retCode = RC_OK;
    			}

        	trc.traceEntry(251, "ASAIEcheckPrintingStep - STATUS {0}", ret);
		}	
		
		
	// Reached only when stepParameter matched none of the commands, because every matched branch
	// returns earlier, so retCode is still RC_OK.
	return retCode;
	}	

}
