/*
 * Collects the OTP the user typed and sends it to the server through RequestManager.validateOtp,
 * together with the mobile number saved under "mobile_no" in the "Mobile_Verification_Settings"
 * preferences, the device ID and the current brand's id. On success it marks the number as
 * verified, stores the returned token under a key for that brand, and asks the host
 * ProductCategorySelectorActivity to show the product verification fragment. On failure it reports
 * the error to the server and shows an alert. Touching the background or pressing the button hides
 * the soft keyboard first.
 */
package com.fentatia.haridarshan.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.github.clans.fab.FloatingActionButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.activity.ProductCategorySelectorActivity;
import com.fentatia.haridarshan.application.NextStepUpApplication;
import com.fentatia.haridarshan.model.Brand;
import com.fentatia.haridarshan.networking.RequestManager;
import com.fentatia.haridarshan.utils.MVConstants;
import com.fentatia.haridarshan.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateOtpFragment extends Fragment implements View.OnClickListener,
		MVConstants {

	boolean otpReceived = false;
	private EditText otpEditText;
	/**
	 * Reloaded from preferences on every verifyOtp call, so it always reflects the latest saved
	 * number.
	 */
	private String mobileNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.otp_verification, container,
				false);
		
		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.otp_verification_button_fab);
		fab.setOnClickListener(this);

		otpEditText = (EditText) view.findViewById(R.id.otpNumber);

		// Any touch that reaches the root view, meaning one outside the input controls, dismisses
		// the keyboard for whichever view has focus.
		view.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				View currentFocus = getActivity().getCurrentFocus();
				if (currentFocus != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
				}

				// Returning false leaves the touch unconsumed, so normal touch handling still
				// runs.
				return false;
			}
		});

		return view;
	}

	@Override
	public void onClick(View view) {

		// getActivity() is null once the fragment is detached, and the focus and service lookups
		// below would then fail.
		if (view.getId() == R.id.otp_verification_button_fab && getActivity() != null) {

			View currentFocus = getActivity().getCurrentFocus();
			if (currentFocus != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
			
			// The text is passed untrimmed, so spaces alone count as an OTP and are sent.
			verifyOtp(otpEditText.getText().toString());
		}
	}

	public void verifyOtp(String otp) {

		// The null test covers direct callers. An empty OTP shows an alert and sends no request.
		if (otp == null || otp.equalsIgnoreCase("")) {
			Utils.displayAlert(getActivity(), "Oops..",
					"Please enter OTP.");
			return;
		}

		// Both response callbacks hide this progress dialog again.
		Utils.showHideProgress(getActivity(), true, "Please wait...",
				"Waiting for OTP verification");

		HashMap<String, String> hashMapVerifyOtpContent = new HashMap<>();
		// If the device ID is null, the "imei_no" key is left out of the request.
		String deviceImei = ((TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE)).getDeviceId();

		SharedPreferences settings = getActivity().getSharedPreferences(
				"Mobile_Verification_Settings", Context.MODE_PRIVATE);
		// The "" default means this is never null, so "mobile_no" is always sent, possibly as an
		// empty value.
		mobileNumber = settings.getString("mobile_no", "");
		if (mobileNumber != null) {
			hashMapVerifyOtpContent.put("mobile_no", mobileNumber);
		}
		if (deviceImei != null) {
			hashMapVerifyOtpContent.put("imei_no", deviceImei);
		}
		if (otp != null) {
			hashMapVerifyOtpContent.put("otp", otp);
		}
		NextStepUpApplication application = (NextStepUpApplication) getActivity()
				.getApplicationContext();
		Brand brand = application.getBrand();
		// "brand_id" is sent only when the application has a brand with a non-null id.
		if (brand != null && brand.getBrandId() != null) {
			hashMapVerifyOtpContent.put("brand_id", brand.getBrandId());
		}
		RequestManager.validateOtp(hashMapVerifyOtpContent,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// A response can arrive after the fragment is detached. In that case all
						// UI, preference and navigation work is skipped.
						if (getActivity() == null) {
							return;
						}

						Log.e("", "Validate OTP success");
						Utils.showHideProgress(getActivity(), false,
								"Please wait...", "Waiting for OTP verification");

						// If the body is null, or is not JSON containing "token_key", nothing is
						// saved, but the code still moves on to the product verification fragment.
						if (responseBody != null) {
							try {

								JSONObject jsonObjectVerifyMobile = new JSONObject(
										new String(responseBody));
								String tokenKey = jsonObjectVerifyMobile.get(
										"token_key").toString();

								SharedPreferences settings = getActivity()
										.getSharedPreferences(
												"Mobile_Verification_Settings",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("mobile_number_is_verified", true);
								NextStepUpApplication application = (NextStepUpApplication) getActivity()
										.getApplicationContext();

								// The key is the brand id followed by "token_key". For example,
								// brand id "7" gives "7token_key", so each brand keeps its own
								// token in the same file.
								editor.putString(
										application.getBrand().getBrandId()
												+ "token_key",
										tokenKey);
								// commit() writes to disk synchronously, before the next screen is
								// shown.
								editor.commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						((ProductCategorySelectorActivity)getActivity()).displayProductVerificationFragment();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						// Stays empty when the server sends no body, so the logged text ends at
						// "failure".
						String errorMessage = "";
						if (responseBody != null) {
							errorMessage = new String(responseBody);
						}
						Log.e("", "Validate OTP failure" + errorMessage);
						// The fixed arguments are passed through unchanged; only the message text
						// varies with the response.
						Utils.sendErrorLogToServer(
								getActivity(),
								"Error",
								"402",
								"ValidateOTP",
								"196",
								"Validate OTP"
										+ " failure" + errorMessage,
								"MNL");
						// Hides the dialog opened in verifyOtp before the alert appears, so the
						// user can retry.
						Utils.showHideProgress(getActivity(), false,
								"Please wait...",
								"Waiting for OTP verification");
						Utils.displayAlert(getActivity(), "Oops..",
								"Failed to verify OTP, please try again");
					}
				});
	}
}
