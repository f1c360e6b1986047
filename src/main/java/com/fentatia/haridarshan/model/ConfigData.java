/*
 * Lazily created process-wide holder for the base URL, user and logo and background bitmaps.
 */
package com.fentatia.haridarshan.model;

import android.graphics.Bitmap;

public class ConfigData {
	public String baseURL;
	public User user;
	public Bitmap imageBackground;
	public Bitmap imageLogo;
	static ConfigData configData = null;

	public static ConfigData sharedConfigData() {
		if (configData == null) {
			configData = new ConfigData();
		}
		return configData;
	}
}
