/*
 * Static wrapper around one shared AsyncHttpClient. The get, post, put and patch methods resolve a
 * relative path through getAbsoluteUrl, which prefers ConfigData's baseURL and falls back to
 * BASE_URL. getImage uses its URL exactly as given.
 */
package com.fentatia.haridarshan.networking;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fentatia.haridarshan.model.ConfigData;

public class NetworkController {
	private static final String BASE_URL = "http://backend.example";
	/**
	 * A single static client, so any setting changed on it applies to every later request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		Log.e("", "Request url: " + url);
		// This parameter is set again on every get call and stays set for all requests.
		client.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		Log.e("", "Request url: " + url);
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void put(String stringWithFormat, RequestParams params,
			AsyncHttpResponseHandler resultHandler) {
		client.put(getAbsoluteUrl(stringWithFormat), params, resultHandler);
	}

	public static void patch(String stringWithFormat, RequestParams params,
			AsyncHttpResponseHandler resultHandler) {
		client.patch(getAbsoluteUrl(stringWithFormat), params, resultHandler);
	}

	/**
	 * Joins the two parts with plain concatenation and adds no separator. For example, base B and
	 * path "/otp" give "B/otp", while path "otp" would give "Botp".
	 */
	public static String getAbsoluteUrl(String relativeUrl) {
		ConfigData configData = ConfigData.sharedConfigData();
		// sharedConfigData() always returns an instance, so in practice only a null baseURL
		// selects the fallback.
		if (configData != null && configData.baseURL != null) {
			Log.e("Base URl:", configData.baseURL);
			return configData.baseURL + relativeUrl;
		}
		return BASE_URL + relativeUrl;
	}
	
	public static void getImage(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
}
