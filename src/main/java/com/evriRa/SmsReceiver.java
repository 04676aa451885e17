/*
 * Handles incoming SMS broadcasts. It takes the sender and body of the message and checks two
 * things: that the Settings table's Enabled value is "T", and that the sender is an enabled user
 * whose pin equals the body's first ten characters. When both hold, it records a pending location
 * request for that number, unless an unsent one already exists, and starts GPSService. Each
 * database method opens its own DatabaseHelper on the context saved by onReceive and closes it
 * before returning, so onReceive must run before any of them. Each query result is a List<String>,
 * and its bracketed toString is trimmed to a single value.
 */
package com.evriRa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {

	/**
	 * Set on every onReceive and read by the helper methods to build their DatabaseHelper; being
	 * static, it is shared by all receiver instances.
	 */
	private static Context baseContext = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		baseContext = context;
	    Bundle bundle = intent.getExtras();
	    String strIncomingNumber = "";
	    String strIncomingMsg = "";

	    if (bundle != null) {
	        // "pdus" carries the raw byte arrays of the message parts.
	        Object[] pdus = (Object[]) bundle.get("pdus");
	        
	        final SmsMessage[] messages = new SmsMessage[pdus.length];
	        // Each pass overwrites the number and body, so only the last PDU's sender and body are
	        // checked; for a message split into three parts, only the third part's body reaches
	        // validateUserRequest.
	        for (int i = 0; i < messages.length; i++) {
	            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
		    	strIncomingNumber = messages[i].getOriginatingAddress();
		    	strIncomingMsg = messages[i].getMessageBody().toString();
	        }
	    	//check database and see if this is a user.
		    if (isBeaconEnabled().contentEquals("T")) {
		     	if(validateUserRequest(strIncomingNumber,strIncomingMsg).equalsIgnoreCase("1")) {
					//add to our locations requests
		    		if(locationRequestPending(strIncomingNumber).equalsIgnoreCase("1")) {
		    			//add to locations requests table
		    			addLocationRequest(strIncomingNumber);
		    		}
					//start background service to process
					Intent iGPSService = new Intent(context, GPSService.class);
					context.startService(iGPSService);
		    	}
	    	}
	    }
	}
	
	public String validateUserRequest(String strIncomingNum, String strMsg) {
		DatabaseHelper myDbHelper =  new DatabaseHelper(baseContext);
		String strTable = "users";
		String strFields = "count(phoneNumber) as validUser";
		// Only the first ten characters are compared with the stored pin, e.g. "1234 hello!"
		// becomes "1234 hello".
		if(strMsg.length() > 10) 
		   strMsg = strMsg.substring(0,10);
		// Single quotes are doubled so a quote in the number or body stays inside the SQL string
		// literal.
		String strWhere = "phoneNumber = '" + strIncomingNum.replaceAll("'", "''") + "'and enabled ='T' and pin = '" + strMsg.replaceAll("'", "''") + "'";
		String strOrder = "";
		
		String validateRequest = "0";
		
		myDbHelper.openDataBase();
		List<String> user = myDbHelper.select(strTable,strFields,strWhere,strOrder);
		String validUser = user.toString();

		// A one-value list prints as "[2]", and dropping the first and last characters leaves "2"
		// for parseInt; any count of 1 or more validates.
		validUser = validUser.substring(1,validUser.length()-1);

		myDbHelper.close();
		if (Integer.parseInt(validUser) >= 1)
			validateRequest = "1";
		
		return validateRequest;
	}
	
	public String locationRequestPending(String strIncomingNum) {
		
		DatabaseHelper myDbHelper =  new DatabaseHelper(baseContext);
		String strTable = "locationrequest";
		String strFields = "count(PhoneNumber) as pending";
		// Counts this number's rows still marked Sent = 'F'.
		String strWhere = "phoneNumber = '" + strIncomingNum.replaceAll("'", "''") + "'and sent ='F'" ;
		String strOrder = "";

		String validateRequest = "0";

		myDbHelper.openDataBase();
		List<String> pending = myDbHelper.select(strTable,strFields,strWhere,strOrder);
		String pendingRequest = pending.toString();
		pendingRequest = pendingRequest.substring(1,pendingRequest.length()-1);
		
		myDbHelper.close();
		// The sense is inverted relative to validateUserRequest: "1" is returned only for a count
		// of zero, meaning a new request may be added.
		if (Integer.parseInt(pendingRequest) == 0)
			validateRequest = "1";

		return validateRequest;
	}
	
	private void addLocationRequest(String strIncomingNum) {
		DatabaseHelper myDbHelper =  new DatabaseHelper(baseContext);
		
		myDbHelper.openDataBase();

		// RequestDateTime is stored as text in month-day-year order with a 12-hour clock and an
		// AM/PM marker.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy h:mm a");
		Date date = new Date();
		
		// New rows start with Sent 'F', the state that locationRequestPending counts.
		myDbHelper.insertRecord("LocationRequest", "PhoneNumber,Sent,RequestDateTime", "'" + strIncomingNum.replaceAll("'", "''") + "','F','" + dateFormat.format(date) + "'");

		myDbHelper.close();
	}
	
	private String isBeaconEnabled() {
		DatabaseHelper myDbHelper =  new DatabaseHelper(baseContext);
		String enabled = "F";
		
		// If the database cannot be opened, "F" is returned and the receiver ignores the message.
		try {
			 myDbHelper.openDataBase();
		 }catch(Exception sqle){
			 return enabled;
		 }
		String strTable = "Settings";
		String strFields = "Enabled";
		// "1=1" selects every Settings row; with one row the trimmed text is its Enabled value,
		// "[T]" becoming "T", while two rows would give "T, F", which does not match "T".
		String strWhere = "1=1";
		String strOrder = "";
		List<String>  enabledList = myDbHelper.select(strTable,strFields,strWhere,strOrder);
		String droidEnabled = enabledList.toString();
		enabled = droidEnabled.substring(1,droidEnabled.length()-1);
		myDbHelper.close();
		
		return enabled;
	}
}
