package com.fentatia.haridarshan.model;

/**
 * The user points are sent to, as searchreceiveruser answers it.
 */
public class PointReceiver {
	private String state;
	private String country;
	private String street;
	private String emailId;
	private String displayName;
	private String userRole;
	private Boolean status = false;

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public Boolean getStatus() {
		return status;
	}
}
