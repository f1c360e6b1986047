package com.fentatia.haridarshan.model;

/**
 * One slide of the scheme carousel: a drawable resource id.
 */
public class Image {
	private int resourceId;

	public Image(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
