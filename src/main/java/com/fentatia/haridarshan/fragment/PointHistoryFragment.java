/*
 * Fetches the point history for the saved mobile number from the server and shows it in a
 * pull-to-refresh list, with an empty-state layout when there are no entries. loadPointHistory
 * runs when the view is created and on each swipe refresh; it builds the request from the device
 * ID, the current brand, and the token and mobile number that GenerateOtpFragment saved in the
 * shared preferences. The success handler parses the response into PointHistory objects. updateUI,
 * called from both success and failure, rebuilds the adapter, hides the progress dialog and stops
 * the refresh indicator.
 */
package com.fentatia.haridarshan.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.adapter.PointHistoryListAdapter;
import com.fentatia.haridarshan.application.NextStepUpApplication;
import com.fentatia.haridarshan.model.PointHistory;
import com.fentatia.haridarshan.networking.RequestManager;
import com.fentatia.haridarshan.utils.MVConstants;
import com.fentatia.haridarshan.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointHistoryFragment extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, MVConstants {

	/**
	 * Same preferences file that GenerateOtpFragment writes the number and token to.
	 */
	public static final String PREFS_NAME = "Mobile_Verification_Settings";

	private ListView pointHistoryListView;
	private LinearLayout noDataLayout;

	private SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Replaced with a new empty list at the start of each request, so entries from an earlier load
	 * are not kept.
	 */
	private ArrayList<PointHistory> pointHistoryList ;
	
	
	
	public PointHistoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.point_history, container, false);
		noDataLayout = (LinearLayout) view.findViewById(R.id.emptyElement);
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);

		pointHistoryListView = (ListView) view.findViewById(R.id.productList);


		swipeRefreshLayout.setOnRefreshListener(this);

		// The first load starts while the view is still being created; the list and empty layout
		// are already bound above.
		loadPointHistory();
		return view;
	}

	/**
	 * No view ids are handled; every click falls through to default.
	 */
	public void onClick(View view) {

		switch (view.getId()) {

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		loadPointHistory();
	}

	public void loadPointHistory() {

		TelephonyManager telephonyManager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiNo = telephonyManager.getDeviceId();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				PREFS_NAME, Activity.MODE_PRIVATE);

		NextStepUpApplication application = ((NextStepUpApplication)getActivity()
				.getApplicationContext());
		
		// The key is the brand ID followed by "token_key"; with no brand the concatenation yields
		// "nulltoken_key", but the check below then skips the request anyway. Missing values
		// default to "", so tokenKey and mobileNumber are never null here.
		String tokenKey = preferences.getString((application.getBrand() != null ? application.getBrand()
				.getBrandId() : null) + "token_key", "");
		String mobileNumber = preferences.getString(
				"mobile_no", "");
		HashMap<String, String> params = new HashMap<String, String>();

		// Only the brand and the device ID can make this check fail; when it does, no request is
		// sent and only the refresh indicator is stopped, leaving the current list as it is.
		if (application.getBrand() != null 
				&& application.getBrand().getBrandId() != null 
				&& tokenKey != null && imeiNo != null && mobileNumber != null) {

			params.put("token_key", tokenKey);
			params.put("imei_no", imeiNo);
			params.put("brand_id", application.getBrand().getBrandId());
			if (mobileNumber != null)
				params.put("mobile_no", mobileNumber);
			
			// The empty layout is hidden while loading and attached as the ListView's empty view
			// again in updateUI.
			noDataLayout.setVisibility(View.GONE);
			pointHistoryList = new ArrayList<PointHistory>();
			
			Utils.showHideProgress(getActivity(),true,"Please wait...","Point history is being loaded");

			 RequestManager.getUserPointHistoryRecords(params,new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try { 
						Log.e("", "Point history loaded response:"+new String(responseBody));
							JSONObject jsonResponse = new JSONObject(new String(responseBody));
							// Entries are read only when "status" holds an array; any other value
							// leaves the list empty, so the empty layout shows.
							if(jsonResponse.get("status") instanceof JSONArray){
								JSONArray jsonArray = (JSONArray)jsonResponse.get("status");
								for(int i =0;  i< jsonArray.length(); i ++){
									JSONObject scratch = jsonArray.getJSONObject(i);
									if(scratch!=null){
										PointHistory pointHistory = new PointHistory();
										// getString throws when a field is missing, which ends the
										// loop; items already added are kept and still shown,
										// since updateUI runs after the catch.
										pointHistory.setPointID(scratch.getString("row_id"));
										pointHistory.setAuthDate(scratch.getString("auth_date"));
										pointHistory.setGratName(scratch.getString("grat_name"));
										pointHistory.setReceiverMobileNumber(scratch.getString("receiver_mo"));
										pointHistory.setSenderMobileNo(scratch.getString("sender_mo"));
										pointHistory.setWinCode(scratch.getString("win_code"));
										pointHistory.setCodeSerialNumber(scratch.getString("code_sr_no"));
										pointHistory.setStatus(scratch.getString("status"));
										pointHistory.setPointStatus(scratch.getString("point_status"));
										pointHistory.setWinChannel(scratch.getString("win_channel"));
										pointHistory.setDebitPoint(scratch.getString("debit_pt"));
										pointHistory.setCreditPoint(scratch.getString("credit_pt"));
										pointHistory.setDebitCreditStatus(scratch.getString("debit_credit_status"));
										pointHistoryList.add(pointHistory);
									}
								}
							}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("", "Point history loaded response parsing  error"+new String(responseBody));
					}
					// Called outside the try so the progress dialog and refresh indicator are
					// cleared even when parsing fails.
					updateUI();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.e("", "Point history request failed");
					// Shows the list that was reset at the start of this request, which is empty,
					// before the alert.
					updateUI();
					Utils.displayAlert(getActivity(), "Oops..", "Failed to load point history");
				}
			});
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}

	}

	
	/**
	 * Builds a fresh adapter over the current list on each call rather than updating the old one;
	 * setEmptyView makes the ListView show noDataLayout whenever the list is empty.
	 */
	public void updateUI(){
		PointHistoryListAdapter adapter = new PointHistoryListAdapter(
				getActivity(), pointHistoryList);
		pointHistoryListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		Utils.showHideProgress(getActivity(),false,"Please wait...","Point history is being loaded");
		pointHistoryListView.setEmptyView(noDataLayout);
		swipeRefreshLayout.setRefreshing(false);
	}
	
}
