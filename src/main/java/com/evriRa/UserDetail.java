/*
 * Edits one row of the Users table. onCreate fills the form from intent extras; a UserID of "-1"
 * marks a new user, who gets a random four-digit pin and a choice to fill in name, phone and email
 * from a picked contact. saveUser checks the three required fields, looks up any existing row with
 * the same phone, then inserts or updates and closes the activity. The static userid is the shared
 * state: it is set from the extras, may be replaced by an existing user's id in saveUser, and
 * decides between insert and update. The mail icon composes an email telling the user their pin
 * and the phone number the pin must be texted to.
 */
package com.evriRa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrinor.evriRa.R;

import java.util.ArrayList;
import java.util.List;
import java.security.SecureRandom;

public class UserDetail extends ActionBarActivity {
	/**
	 * Request code passed to the contact picker and matched again in onActivityResult.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	/**
	 * Static, so the value survives across activity instances; onCreate assigns it only when
	 * extras exist, so without extras the previous value still decides newUserSetup and insert
	 * versus update.
	 */
	static String userid = "";
	
	/**
	 * Up navigation finishes this activity before handing back the parent intent.
	 */
	@Override
	public Intent getSupportParentActivityIntent() {
	    finish();
		return super.getSupportParentActivityIntent();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdetail);
		
		EditText txtUserName = (EditText) findViewById(R.id.edtUserName);
		EditText txtPhone = (EditText) findViewById(R.id.edtPhone);
		EditText txtPin = (EditText) findViewById(R.id.edtUserPin);
		EditText txtUserid = (EditText) findViewById(R.id.edtUserID);
		EditText txtEmail = (EditText) findViewById(R.id.edtEmail);
		CheckBox cbEnabled = (CheckBox) findViewById(R.id.cbEnabled);
		Button btnSave = (Button) findViewById(R.id.btnSave);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		ImageView imgEmail = (ImageView) findViewById(R.id.imgEmail);
		// The user id is shown but cannot be edited.
		txtUserid.setEnabled(false);
			    
		Bundle extras = getIntent().getExtras();
		 
		if (extras != null) {
		 	// Every extra is read with get(...).toString(), so a caller that passes any extras
		 	// must supply all six keys.
		 	String strUserName = getIntent().getExtras().get("UserName").toString();
		    String strPhone = getIntent().getExtras().get("UserPhone").toString();
		    String strPin = getIntent().getExtras().get("UserPin").toString();
		    String strEmail = getIntent().getExtras().get("UserEmail").toString();
		    String strUserEnabled = getIntent().getExtras().get("UserEnabled").toString();
		    userid = getIntent().getExtras().get("UserID").toString();
		    // Only an exact "T" checks the box; any other value, "t" included, leaves it clear.
		    if (strUserEnabled.contentEquals("T"))
		    	cbEnabled.setChecked(true);
		    else
		    	cbEnabled.setChecked(false);
		    txtUserName.setText(strUserName);
		    txtPhone.setText(strPhone);
		    txtPin.setText(strPin);
		    txtUserid.setText(userid);
		    txtEmail.setText(strEmail);
		    
		    // The Up button is enabled only when the activity was opened with extras.
		    ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		        
		}
		
		btnSave.setOnClickListener(new OnClickListener() {
 
			@Override
			public void onClick(View arg0) {
				saveUser();
			}
 
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				finish();
			}
	 
		});
		imgEmail.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				sendUserEmail();
			}
	 
		});
		// A new user gets a generated pin and the prompt for where to take the details from.
		if (userid.contentEquals("-1"))
			newUserSetup();
		        
  	}
	
	private void saveUser() {
		EditText txtUserName = (EditText) findViewById(R.id.edtUserName);
		EditText txtPhone = (EditText) findViewById(R.id.edtPhone);
		EditText txtPin = (EditText) findViewById(R.id.edtUserPin);
		EditText txtUserid = (EditText) findViewById(R.id.edtUserID);
		CheckBox cbEnabled = (CheckBox) findViewById(R.id.cbEnabled);
		EditText txtEmail = (EditText) findViewById(R.id.edtEmail);

		// Quotes are doubled here because the values are concatenated into SQL text below.
		String strDisplayName = txtUserName.getText().toString().replaceAll("'","''");
		String strPhone = txtPhone.getText().toString().replaceAll("'","''");
		String strPin = txtPin.getText().toString().replaceAll("'","''");
		String strEmail = txtEmail.getText().toString().replaceAll("'","''");
		// An empty email is stored as a single space.
		if (strEmail.length() == 0)
			strEmail = " ";
		
		String strEnabled;
		if (cbEnabled.isChecked())
			strEnabled = "T";
		else
			strEnabled = "F";
		
		//check for valid data fields
		if(validateFields()) {
			DatabaseHelper myDbHelper = new DatabaseHelper(this);
			myDbHelper.openDataBase();
			String strTable = "Users";
			//check to make sure this is not an existing user since it could be coming from contact list
			String strExistingUser = validateNewPhone(strPhone);
			// When the phone is already on file and the form is for a new user, that row's id is
			// adopted, so the step below updates it instead of adding a second row. The toast
			// shows whenever the phone is on file, including when editing that same user.
			if(strExistingUser != "-1") {
				if(userid.contentEquals("-1"))
					userid = strExistingUser;
				Toast.makeText(getBaseContext(),"Existing User Updated..", Toast.LENGTH_SHORT).show();
			}
			if(userid.contentEquals("-1")) {
				myDbHelper.insertRecord(strTable, "DisplayName,Email,PhoneNumber,Pin,Enabled",
										"'"  + strDisplayName + "', " +
										"'"  + strEmail + "', " +
										"'"  + strPhone + "', " +
										"'"  + strPin + "', " +

										"'"  + strEnabled + "' ");
			}else {
				// The third argument carries its own "Where" keyword.
				myDbHelper.UpdateRecord(strTable, "DisplayName = '" + strDisplayName + "'," + "Email = '" + strEmail + "'," + 
												  "PhoneNumber = '" + strPhone + "', " + "Pin='" + strPin + "', Enabled ='" + strEnabled + "'", 
												  "Where UserID = '" + userid + "'");
			}
			myDbHelper.close();
			// The activity closes only after a save; invalid input keeps the form open.
			finish();
		}
	}
	
	private boolean validateFields() {
		boolean isValid = true;
		EditText txtUserName = (EditText) findViewById(R.id.edtUserName);
		EditText txtPhone = (EditText) findViewById(R.id.edtPhone);
		EditText txtPin = (EditText) findViewById(R.id.edtUserPin);

		// Fields are checked in order and only the first empty one is reported; trimming makes a
		// blanks-only entry count as empty, and email is optional.
		if (txtUserName.getText().toString().trim().contentEquals("")) {
			Toast.makeText(getBaseContext(),"User Name Required..", Toast.LENGTH_SHORT).show();
			isValid = false;
		}
		else if (txtPhone.getText().toString().trim().contentEquals("")) {
			Toast.makeText(getBaseContext(),"Phone Number Required..", Toast.LENGTH_SHORT).show();
			isValid = false;
		}
		else if (txtPin.getText().toString().trim().contentEquals("")) {
			Toast.makeText(getBaseContext(),"User PIN Required..", Toast.LENGTH_SHORT).show();
			isValid = false;
		}
		return isValid;
	}
	
	private void newUserSetup() {
		SecureRandom random = new SecureRandom();
        // nextInt(9999) yields 0 to 9998, and redrawing anything below 1000 leaves 1000 to 9998,
        // so the pin is always four digits.
        int n = random.nextInt(9999);
        while (n < 1000)
        	n = random.nextInt(9999);
        EditText txtUserPin = (EditText) findViewById(R.id.edtUserPin);
        txtUserPin.setText(Integer.toString(n));
        
        final CharSequence[] items = {"Contacts","Manually"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
       
        builder.setTitle("Add User From..");
      
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

            	// Only "Contacts" launches a picker; "Manually" just closes the dialog and leaves
            	// the form for typing.
            	if(items[item].equals("Contacts")){
            		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
            	} 
            	if(items[item].equals("Facebook")){

             	} 
            	
                dialog.dismiss();
            }
        }); 
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CONTACT_PICKER_RESULT:    
               
                 	Uri result = data.getData();
                	// The last path segment of the returned contact URI is the contact _ID, reused
                	// for the phone and email queries.
                	String id = result.getLastPathSegment();
                	Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, null, Contacts._ID+"=?", new String[]{id}, null);
                	if (cursor.moveToFirst()) {
                		String strName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                		
                		EditText txtUserName = (EditText) findViewById(R.id.edtUserName);
                		txtUserName.setText(strName);
                		int phoneCountIdx = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                		
                		// HAS_PHONE_NUMBER is read as an integer, and phone numbers are queried
                		// only when it is above zero.
                		if (Integer.parseInt(cursor.getString(phoneCountIdx)) > 0) {
                			Cursor curPhones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                			int iPhoneCount = 0;
                			ArrayList<String> phonesDetail = new ArrayList<String>();
                			final ArrayList<String> phones = new ArrayList<String>();
                			while (curPhones.moveToNext()) {
                				String phoneType = curPhones.getString(curPhones.getColumnIndex(Phone.TYPE));
                				
                				// Maps the numeric phone type to a display label, with
                				// undefinedTypeLabel as the fallback text.
                				String strPhoneLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.getResources(),
                						Integer.parseInt(phoneType),this.getString(R.string.undefinedTypeLabel)).toString();
                				
                				String strPhone = curPhones.getString(curPhones.getColumnIndex(Phone.NUMBER));
                    
                				// phonesDetail holds "label:number" for the dialog, while phones
                				// keeps the raw number at the same index, so the chosen position
                				// maps back to its number.
                				phonesDetail.add(strPhoneLabel+":"+strPhone);
                    			phones.add(strPhone);
                    			iPhoneCount++;
                    			
                			} 
                			curPhones.close();
                			// More than one number asks the user to choose; a single number fills
                			// the field directly.
                			if (iPhoneCount > 1) {
                				final CharSequence[] cs = phonesDetail.toArray(new CharSequence[phonesDetail.size()]);
                				AlertDialog.Builder builder = new AlertDialog.Builder(this);
                				builder.setTitle("Select Phone #");
                				builder.setItems(cs, new DialogInterface.OnClickListener() {
                					public void onClick(DialogInterface dialog, int item) {
                						EditText txtUserNumber = (EditText) findViewById(R.id.edtPhone);
                						// Non-digits are stripped, e.g. "(555) 123-4567" becomes
                						// "5551234567".
                						txtUserNumber.setText(getOnlyNumerics(phones.get(item)));
                						dialog.dismiss();
                					}
                				}); 
                				AlertDialog alert = builder.create();
                				alert.show();
                			}else{
                				EditText txtUserNumber = (EditText) findViewById(R.id.edtPhone);
                				txtUserNumber.setText(getOnlyNumerics(phones.get(0)));
                			}
                		} 
              
                		// Emails are looked up whether or not the contact has a phone number.
                		Cursor emails = getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, null, 
              				CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
              
                		int iEmailCount = 0;
                		ArrayList<String> emailDetail = new ArrayList<String>();
                		final ArrayList<String> email = new ArrayList<String>();
             
	                	while (emails.moveToNext()) 
	                	{
	                		// Collect every email address of the contact
	                		String strEmailAddress = emails.getString(emails.getColumnIndex
	                                (CommonDataKinds.Email.DATA));
	                		String emailType = emails.getString(emails.getColumnIndex
	                    			(CommonDataKinds.Email.TYPE));
	                		// The label stays "Other" when the type cannot be parsed or mapped.
	                		String strEmailLabel = "Other";
	                		try {                    
	                			strEmailLabel = ContactsContract.CommonDataKinds.Email.getTypeLabel(this.getResources(),
		                		Integer.parseInt(emailType),this.getString(R.string.undefinedTypeLabel)).toString();
	                		} catch(Exception e) {}
	                    
	                		emailDetail.add(strEmailLabel+":"+strEmailAddress);
	                		email.add(strEmailAddress);
	                    
	                		iEmailCount++;
	                    			
	                	} 
	                	emails.close();
	                	// The same choose-or-fill pattern as phones; with no addresses, the email
	                	// field is left as it was.
	                	if (iEmailCount > 1) {
		                	final CharSequence[] cs = emailDetail.toArray(new CharSequence[emailDetail.size()]);
		        			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        			builder.setTitle("Select Email");
		        			builder.setItems(cs, new DialogInterface.OnClickListener() {
		        				public void onClick(DialogInterface dialog, int item) {
		        					EditText txtEmail = (EditText) findViewById(R.id.edtEmail);
		                			txtEmail.setText(email.get(item));
		                			dialog.dismiss();
		                		}
		        			}); 
		        			AlertDialog alert = builder.create();
		        			alert.show();
		                } else {
		                	if (!email.isEmpty()) {
		                		EditText txtEmail = (EditText) findViewById(R.id.edtEmail);
		                		txtEmail.setText(email.get(0));
		                	}
		                } 
	                } 
	                // Closed only after both the phone and email lookups that depend on this row
	                // are done.
	                cursor.close();
	                break; 
			}           
		} 
	}
	
	/**
	 * Keeps digit characters in order; null gives null and an empty string gives an empty string.
	 */
	public static String getOnlyNumerics(String strNum) {
		if (strNum == null) {
			return null;
		} 
		StringBuilder strBuff = new StringBuilder();
		char c;

		for (int i = 0; i < strNum.length() ; i++) {
			c = strNum.charAt(i);
			// Character.isDigit also accepts non-ASCII digits, so those are kept too.
			if (Character.isDigit(c)) {
				strBuff.append(c);
			}
		}
   		return strBuff.toString();
	}
	
	public String validateNewPhone(String strPhoneNum) {
		DatabaseHelper myDbHelper =  new DatabaseHelper(getBaseContext());
		String strTable = "users";
		String strFields = "UserID";
		String strWhere = "phoneNumber = '" + strPhoneNum + "'";
		String strOrder = "";
		
		
		myDbHelper.openDataBase();
		List<String> phone = myDbHelper.select(strTable,strFields,strWhere,strOrder);
		String phoneExist = phone.toString();

		// A one-row result "[7]" trims to "7", and an empty result "[]" trims to "", which is then
		// reported as "-1".
		phoneExist = phoneExist.substring(1,phoneExist.length()-1);

		myDbHelper.close();
		if (phoneExist.length() == 0)
			phoneExist = "-1";
		return phoneExist;	
	}
	
	private void sendUserEmail() {
		final EditText txtEmail = (EditText) findViewById(R.id.edtEmail);
		final EditText txtPin = (EditText) findViewById(R.id.edtUserPin);
		final EditText txtPhone = (EditText) findViewById(R.id.edtPhone);
		final String strEmail = txtEmail.getText().toString();
		final String strPin = txtPin.getText().toString();
		final String strPhone = txtPhone.getText().toString();
		// Both email and pin must be non-empty; otherwise tapping the icon does nothing.
		if(strEmail.length() > 0 && strPin.length() > 0) {
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("Send User Email");
			dialog.setMessage("Send User Email");
			dialog.setButton(Dialog.BUTTON_POSITIVE, "Send",new Dialog.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
					// user email and pin and send
					Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
					// EXTRA_EMAIL takes an array of recipient addresses.
					sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { strEmail });
					sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Droid Beacon User Account");
					String strMessage = "You have been added as a user to my Droid Beacon App. \n\nYour user pin is: " + 
		                                strPin;
					// strPhone is the number typed in this form, quoted as the phone the pin must
					// come from.
					strMessage = strMessage + "\n\nWhen my phone receives a text message with that pin from phone # " + strPhone;
					strMessage = strMessage + " a text message will be sent back with the phones current location.";
					sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,strMessage);
					sendIntent.setType("text/plain");
					try {
						// The chooser lets the user pick any app that handles text/plain sends; if
						// none can be started, a toast is shown instead.
						startActivity(Intent.createChooser(sendIntent,"Send FeedBack Mail"));
					} catch (Exception e) {
						Toast.makeText(getBaseContext(),"Error Starting Email", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The empty listener still lets Cancel dismiss the dialog.
			dialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel",new Dialog.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {   	
				}
            });
			dialog.show(); 
		}
	}
}
