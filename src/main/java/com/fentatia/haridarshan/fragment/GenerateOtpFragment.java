/*
 * Collects a mobile number and a country code, validates them, and sends an OTP generation request
 * carrying the full number, the device ID and the current brand ID. The spinner listener keeps
 * countryCode in step with the chosen country through countryCodeHashMap, and generateOtp reads
 * both it and the typed number when the button is pressed. On success the number, and in no-OTP
 * mode the returned token, are written to the "Mobile_Verification_Settings" preferences that
 * PointHistoryFragment later reads. The host activity is then told which screen to show next.
 * Touches on the root view and the button press both hide the soft keyboard.
 */
package com.fentatia.haridarshan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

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
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateOtpFragment  extends Fragment implements View.OnClickListener,MVConstants {


	private FloatingActionButton generateOtpButton;
	private EditText mobileNumberEditText;
	private String mobileNumber;
	/**
	 * Dialing code without a plus sign, set only by the spinner listener; it stays null until an
	 * item is selected, and is prefixed directly to the typed number.
	 */
	private String countryCode;
	private Spinner countryCodeSpinner;

	/**
	 * Maps each country label shown in the spinner to its dialing code; a LinkedHashMap keeps the
	 * entries in insertion order.
	 */
	private LinkedHashMap<String, String> countryCodeHashMap;

	public GenerateOtpFragment() {
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.otp_generation, container,false);
		// Runs before the view is returned, so the listeners are in place by the time the user can
		// interact.
		initialSetup(view);
		return view;
	}

	/**
	 * Binds the views, fills the country map, and wires the button, spinner and keyboard-hiding
	 * touch listeners.
	 */
	public void initialSetup(View view){
		generateOtpButton = (FloatingActionButton)view.findViewById(R.id.genearte_otp_btn_fab);
		mobileNumberEditText = (EditText)view.findViewById(R.id.mobileNumber);
		countryCodeSpinner = (Spinner)view.findViewById(R.id.countryCodeSpinner);

		// The map must exist before the spinner listener fires, since onItemSelected looks the
		// label up in it.
		initCountryCodeHashMap();

		generateOtpButton.setOnClickListener(this);

		countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				String selectedCountry = parentView.getItemAtPosition(position).toString();
				// Looks up by the item's toString text, which must match a key exactly; for
				// example "India" gives "91", while a label not in the map sets countryCode to
				// null, which generateOtp then checks with Utils.isValidCountryCode.
				countryCode = countryCodeHashMap.get(selectedCountry);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		// Tapping the empty area of the layout hides the soft keyboard from whichever view has
		// focus.
		view.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				View currentView = getActivity().getCurrentFocus();
				if(currentView != null){
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
				}
				// Returning false leaves the touch unconsumed, so normal touch handling still
				// runs.
				return false;
			}
		});
	}

	public void initCountryCodeHashMap(){
		countryCodeHashMap = new LinkedHashMap<String, String>();
		countryCodeHashMap.put("India", "91");
		countryCodeHashMap.put("Indonesia", "62");
		countryCodeHashMap.put("Italy", "39");
		countryCodeHashMap.put("Malaysia", "60");
		countryCodeHashMap.put("New Zealand", "64");
		countryCodeHashMap.put("Singapore", "65");
		countryCodeHashMap.put("United States", "1");
	}
	
	
	/**
	 * Only the generate button is handled; its click is ignored while the fragment is detached,
	 * since getActivity() is then null.
	 */
	public void onClick(View view) {
		
		switch (view.getId()) {

		
		case R.id.genearte_otp_btn_fab:
			if(getActivity()!=null){
			View currentView = getActivity().getCurrentFocus();
			if(currentView != null){
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
			}
			generateOtp();
			}
			break;
		
		default:
			break;
		}
		
		
	}

	/**
	 * Reads the typed number and checks, in order, that it is non-empty, that the country code is
	 * valid and that the number is valid, showing an alert for the first check that fails; only
	 * when all pass is the request sent.
	 */
	public void generateOtp() {

		mobileNumber = mobileNumberEditText.getText().toString();

		if(mobileNumber!=null && !mobileNumber.equalsIgnoreCase("")){

			if(!Utils.isValidCountryCode(countryCode)) {
				Utils.displayAlert(getActivity(), "Oops..", "Country code is not valid");
			} else if(!Utils.isValidMobileNumber(mobileNumber)) {
				Utils.displayAlert(getActivity(), "Oops..", "Mobile number is not valid");
			} else {
				HashMap<String,String> params = new HashMap<>();
				TelephonyManager telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				String imeiNo = telephonyManager.getDeviceId();
				if(mobileNumber!=null)
					params.put("mobile_no",countryCode+mobileNumber);
				// The device ID and brand ID are sent only when present, so the request may omit
				// either key.
				if(imeiNo!=null)
					params.put("imei_no", imeiNo);
				Brand brand =((NextStepUpApplication)getActivity().getApplicationContext()).getBrand();
				if(brand!=null && brand.getBrandId()!=null)
					params.put("brand_id", brand.getBrandId());

				// The progress dialog shown here is hidden on every success and failure path
				// below, before navigation or the alert.
				Utils.showHideProgress(getActivity(), true, "Please wait...", "Generate OTP request in progress.");
				RequestManager.generateOtp(params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int responseCode, Header[] headers,
										  byte[] responses) {
						// The response arrives asynchronously; if the fragment has been detached
						// meanwhile, nothing is saved and no navigation happens.
						if (getActivity() == null) {
							return;
						}
						String response = "";
						if (responses != null)
							response = new String(responses);
						SharedPreferences.Editor edit = getActivity()
								.getSharedPreferences("Mobile_Verification_Settings",
										Activity.MODE_PRIVATE).edit();
						edit.putString("mobile_no", countryCode + mobileNumber);
						// Without OTP the server returns the token directly, so the number counts as verified
						if (RequestManager.APP_ID.equalsIgnoreCase("nootp")) {
							// In this mode the body must be a JSON object with a token_key field.
							String tokenKey = null;
							if (responses != null)
								try {
									Utils.logDebug("","Notp:###### response received");
									JSONObject object = new JSONObject(new String(responses));
									tokenKey = object.get("token_key").toString();
									edit.putBoolean("mobile_number_is_verified", true);
									// The token is stored under the brand ID followed by
									// "token_key", so brand "7" gives "7token_key", the same key
									// PointHistoryFragment reads.
									edit.putString(((NextStepUpApplication) getActivity()
											.getApplicationContext()).getBrand()
											.getBrandId() + "token_key", tokenKey);
									// In this branch the commit happens only here, so if the body
									// is null or cannot be parsed, nothing set on this editor,
									// mobile_no included, is saved; navigation to the product
									// verification screen still follows.
									edit.commit();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							Utils.showHideProgress(
									getActivity(),
									false,
									"Please wait...",
									"Generate OTP request in progress.");
							((ProductCategorySelectorActivity) getActivity())
									.displayProductVerificationFragment();
						} else {
							// In OTP mode only the number is saved before the user is sent to the
							// OTP validation screen.
							edit.commit();
							Log.e("", "OTP generate request success"
									+ response);
							Utils.showHideProgress(
									getActivity(),
									false,
									"Please wait...",
									"Generate OTP request in progress.");
							((ProductCategorySelectorActivity) getActivity())
									.displayValidateOtpFragment();
						}
					}

					@Override
					public void onFailure(int responseCode, Header[] headers,byte[] responses, Throwable rootCause) {
						Log.e("", "OTP generate request failure");
						String response = "";
						if (responses != null)
							response = new String(responses);
				Utils.sendErrorLogToServer(getActivity(), "Error", "402",
						"GenerateOTP", "285",
						"OTP generate request failure"+response, "MNL");
						Utils.showHideProgress(
								getActivity(),
								false,
								"Please wait...",
								"Generate OTP request in progress.");
						// The server's response body becomes the alert message; with no body the
						// message is empty.
						Utils.displayAlert(getActivity(),"Oops..",response);
					}
				});
			}
			
		}else{

			Utils.displayAlert(getActivity(), "Oops..", "Please enter mobile number");

		}
	}
	
}
