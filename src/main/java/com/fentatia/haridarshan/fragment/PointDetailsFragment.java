/*
 * Shows the details of one point-history entry as a list of label and value rows. The entry
 * arrives through the constructor, is stored in the fragment arguments, and is read back from them
 * in onCreateView before initialSetup turns its fields into an ordered map handed to
 * PointDetailsAdapter. Null fields drop their row, empty ones show "-", the date is reformatted,
 * and point status codes become words.
 */
package com.fentatia.haridarshan.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.adapter.PointDetailsAdapter;
import com.fentatia.haridarshan.model.PointHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class PointDetailsFragment extends Fragment  {

	
	public static final String PREFS_NAME = "Mobile_Verification_Settings";

	
	
	private PointHistory point;
	
	
	

	private TextView progressInfo;
	private LinearLayout progressBarparent;

	private Button pointDetailButton;
	
	
	private ListView pointDetailListView;
	
	public PointDetailsFragment(){
		
	}
	


	/**
	 * The point is kept in the arguments, so the fragment that the system recreates with the
	 * empty constructor shows it too.
	 */
	public PointDetailsFragment(PointHistory point) {
		super();
		this.point = point;
		Bundle arguments = new Bundle();
		arguments.putSerializable("point", point);
		setArguments(arguments);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.point_detail, container,false);
		progressInfo =(TextView)view.findViewById(R.id.progressInfo);
		pointDetailListView = (ListView)view.findViewById(R.id.pointDetailsList);
		progressBarparent = (LinearLayout)view.findViewById(R.id.progressBarParent);
		pointDetailButton = (Button)view.findViewById(R.id.pointDetailButton);
		// Must run before initialSetup, which dereferences point for every row.
		point = (PointHistory) getArguments().getSerializable("point");
		initialSetup();
		return view;
	}

	public void initialSetup(){
		
		// Insertion order is the display order: Date, Code, Code Status, Point, Point Status,
		// Channel, Gratificaton Name, Receiver, Sender, with a row skipped when its field is null.
		LinkedHashMap<String, String> scratchDetail = new LinkedHashMap<String,String>();
		
		if(point.getAuthDate()!=null){
			if(point.getAuthDate().equalsIgnoreCase("")){
				scratchDetail.put("Date", "-");
			}else{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
				try {
					// The stored date must match yyyy-MM-dd HH:mm:ss; if parsing fails the Date
					// row is left out rather than shown as "-".
					Date date = format.parse(point.getAuthDate());
					// No locale is given for the display pattern, so month abbreviations follow
					// the device's default locale, while parsing uses English.
					format = new SimpleDateFormat("dd MMM, yy");
					scratchDetail.put("Date", format.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		if(point.getWinCode()!=null){
			if(point.getWinCode().equalsIgnoreCase("")){
				scratchDetail.put("Code", "-");
			}else{
				scratchDetail.put("Code", point.getWinCode());
			}
		}

		if(point.getStatus()!=null){
			if(point.getStatus().equalsIgnoreCase("")){
				scratchDetail.put("Code Status", "-");
			}else{
				scratchDetail.put("Code Status", point.getStatus());
			}
		}

		// A status of "C", in any case, picks the credit points and any other non-null status
		// picks the debit points; the two checks never both match. With a null status pointValue
		// stays null and neither point row appears.
		String pointValue = null;
		if(point.getDebitCreditStatus()!=null){
			if(point.getDebitCreditStatus().equalsIgnoreCase("C"))
				pointValue = point.getCreditPoint();
		}
		if(point.getDebitCreditStatus()!=null){
			if(!point.getDebitCreditStatus().equalsIgnoreCase("C"))
				pointValue = point.getDebitPoint();
		}

		if(point.getPointStatus()!=null && pointValue!=null){
			// An empty point status adds only a "-" status row, with no Point row.
			if(point.getPointStatus().equalsIgnoreCase("")){
				scratchDetail.put("Point Status", "-");
			}else{
				scratchDetail.put("Point", pointValue);
				String pointStatus = point.getPointStatus();

				// Codes match in any case, so "pe" also shows Earned; an unknown code falls back
				// to the code status text, not the point status.
				if(pointStatus.equalsIgnoreCase("PE")){
					scratchDetail.put("Point Status", "Earned");
				}else if(pointStatus.equalsIgnoreCase("PS")){
					scratchDetail.put("Point Status", "Sent");
				}else if(pointStatus.equalsIgnoreCase("PR")){
					scratchDetail.put("Point Status", "Received");
				}else if(pointStatus.equalsIgnoreCase("NA")){
					scratchDetail.put("Point Status", "Not Applicable");
				}else{
					scratchDetail.put("Point Status", point.getStatus());
				}
			}
		}


		if(point.getWinChannel()!=null){
			if(point.getWinChannel().equalsIgnoreCase("")){
				scratchDetail.put("Channel", "-");
			}else{
				scratchDetail.put("Channel", point.getWinChannel());
			}
		}
		if(point.getGratName()!=null){
			if(point.getGratName().equalsIgnoreCase("")){
				scratchDetail.put("Gratificaton Name", "-");
			}else{
				scratchDetail.put("Gratificaton Name", point.getGratName());
			}
		}
		if(point.getReceiverMobileNumber()!=null){
			if(point.getReceiverMobileNumber().equalsIgnoreCase("")){
				scratchDetail.put("Receiver", "-");
			}else{
				scratchDetail.put("Receiver", point.getReceiverMobileNumber());
			}
		}
		if(point.getSenderMobileNo()!=null){
			if(point.getSenderMobileNo().equalsIgnoreCase("")){
				scratchDetail.put("Sender", "-");
			}else{
				scratchDetail.put("Sender", point.getSenderMobileNo());
			}
		}
		
		PointDetailsAdapter adapter = new PointDetailsAdapter(getActivity(), scratchDetail);
		pointDetailListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		
		
	}
	
	
	
	
	
	
	
}
