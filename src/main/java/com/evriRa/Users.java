/*
 * Holds one user row's six string fields. UserList.loadList fills them in column order, and
 * UserList reads them back for the detail extras and the context menu. There are no checks or
 * defaults: each field stays null until its setter runs, and Enabled is compared elsewhere against
 * "T".
 */
package com.evriRa;

public class Users {
	private String mName;
	private String mEnabled;
	private String mUserid;
	private String mPin;
	private String mEmail;
	private String mPhone;
	public String getUserid() {
		return mUserid;
	}
	public void setUserid(String strUserid) {
		this.mUserid = strUserid;
	}
	public String getEnabled() {
		return mEnabled;
	}
	public void setEnabled(String strEnabled) {
		this.mEnabled = strEnabled;
	}
	public String getPhone() {
		return mPhone;
	}
	public void setPhone(String strPhone) {
		this.mPhone = strPhone;
	}
	public String getName() {
		return mName;
	}
	public void setName(String strName) {
		this.mName = strName;
	}
	public String getPin() {
		return mPin;
	}
	public void setPin(String strPin) {
		this.mPin = strPin;
	}
	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String strEmail) {
		this.mEmail = strEmail;
	}
}
