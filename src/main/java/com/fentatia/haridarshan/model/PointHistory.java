/*
 * Serializable bean for one points history entry: the sender and receiver numbers, point status,
 * authorization date, code details, debit and credit values and a status. Every field is a String
 * that starts as null and is stored by its setter without checks, so callers must parse numbers
 * and dates themselves. Because it is Serializable, an entry can be placed in a Bundle or an
 * Intent extra.
 */
package com.fentatia.haridarshan.model;

import java.io.Serializable;

public class PointHistory implements Serializable {

	private String pointID;
	private String receiverMobileNumber;
	private String senderMobileNo;
	private String pointStatus;
	/**
	 * Kept as raw text; no date format is applied or enforced.
	 */
	private String authDate;
	private String gratName;
	private String winChannel;
	private String winCode;
	private String codeSerialNumber;
	/**
	 * Stored separately from the debit and credit values; no setter keeps the three consistent.
	 */
	private String debitCreditStatus;
	/**
	 * Held as a string, so sums or comparisons need parsing first and fail on non-numeric text.
	 */
	private String debitPoint;
	private String creditPoint;
	private String status;

	public void setPointID(String pointID) {
		this.pointID = pointID;
	}

	public String getPointID() {
		return pointID;
	}

	public void setReceiverMobileNumber(String receiverMobileNumber) {
		this.receiverMobileNumber = receiverMobileNumber;
	}

	public String getReceiverMobileNumber() {
		return receiverMobileNumber;
	}

	public void setSenderMobileNo(String senderMobileNo) {
		this.senderMobileNo = senderMobileNo;
	}

	public String getSenderMobileNo() {
		return senderMobileNo;
	}

	public void setPointStatus(String pointStatus) {
		this.pointStatus = pointStatus;
	}

	public String getPointStatus() {
		return pointStatus;
	}

	public void setAuthDate(String authDate) {
		this.authDate = authDate;

	}

	public String getAuthDate() {
		return authDate;

	}

	public void setGratName(String gratName) {
		this.gratName = gratName;

	}

	public String getGratName() {
		return gratName;

	}

	public void setWinChannel(String winChannel) {
		this.winChannel = winChannel;

	}

	public String getWinChannel() {
		return winChannel;

	}

	public void setWinCode(String winCode) {
		this.winCode = winCode;
	}

	public String getWinCode() {
		return winCode;
	}

	public void setCodeSerialNumber(String codeSerialNumber) {
		this.codeSerialNumber = codeSerialNumber;
	}

	public String getCodeSerialNumber() {
		return codeSerialNumber;
	}

	public void setDebitCreditStatus(String debitCreditStatus) {
		this.debitCreditStatus = debitCreditStatus;
	}

	public String getDebitCreditStatus() {
		return debitCreditStatus;
	}

	public void setDebitPoint(String debitPoint) {
		this.debitPoint = debitPoint;
	}

	public String getDebitPoint() {
		return debitPoint;
	}

	public void setCreditPoint(String creditPoint) {
		this.creditPoint = creditPoint;
	}

	public String getCreditPoint() {
		return creditPoint;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

}
