/*
 * Mutable holder for a brand's id, name, background, logo and URLs, all stored as strings. Every
 * field starts as "", so the getters return empty text rather than null unless a setter stores
 * null. The name is read back through getbrandName.
 */
package com.fentatia.haridarshan.model;

public class Brand {
	private String brandId = "";
	private String brandBackground = "";
	private String brandUrl = "";
	private String brandName = "";
	private String brandLogo = "";

	private String brandWebsiteUrl = "";
	private String providerUrl = "";

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public String getProviderUrl() {
		return providerUrl;
	}

	public void setBrandWebsiteUrl(String websiteUrl) {
		this.brandWebsiteUrl = websiteUrl;
	}

	public String getBrandWebsiteUrl() {
		return brandWebsiteUrl;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public void setBrandBackground(String brandBackground) {
		this.brandBackground = brandBackground;
	}

	public void setBrandUrl(String brandUrl) {
		this.brandUrl = brandUrl;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setBrandLogo(String brandLogo) {
		this.brandLogo = brandLogo;
	}

	/**
	 * ValidateOtpFragment sends this value as "brand_id" and also uses it as the prefix of the
	 * saved token key.
	 */
	public String getBrandId() {
		return brandId;
	}

	public String getBrandBackground() {
		return brandBackground;
	}

	public String getBrandUrl() {
		return brandUrl;
	}

	public String getbrandName() {
		return brandName;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

}
