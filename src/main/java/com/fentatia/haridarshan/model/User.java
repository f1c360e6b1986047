package com.fentatia.haridarshan.model;

/**
 * The signed-in user, as userinfo answers it; DashboardActivity.loadData keeps it in ConfigData.
 */
public class User {
	private String displayName;
	private String dob;
	private String emailId;
	private String gender;
	private String points;
	private String city;
	private String pincode;
	private String contact_person;
	private String ss_distributor_name;
	private String user_image;
	private String userRole;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getDob() {
		return dob;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return gender;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getPoints() {
		return points;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}

	public String getPincode() {
		return pincode;
	}

	public void setContact_person(String contact_person) {
		this.contact_person = contact_person;
	}

	public String getContact_person() {
		return contact_person;
	}

	public void setSs_distributor_name(String ss_distributor_name) {
		this.ss_distributor_name = ss_distributor_name;
	}

	public String getSs_distributor_name() {
		return ss_distributor_name;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}

	public String getUser_image() {
		return user_image;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getUserRole() {
		return userRole;
	}
}
