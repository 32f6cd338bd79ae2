package com.valsaVel;

/**
 * One device in the login lists: its address (IP or DID), alias and connect password.
 */
public class devicebean {
	/**
	 * An IP address or a DID as entered; nothing here tells the two apart.
	 */
	private String address;
	private String alias;
	private String passwd;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getAlias() { return alias; }
	public void setAlias(String alias) { this.alias = alias; }
	public String getPasswd() { return passwd; }
	public void setPasswd(String passwd) { this.passwd = passwd; }
}
