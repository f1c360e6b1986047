/*
 * Turns a list of point-history records into rows showing a reformatted authorisation date, the
 * win code, a points figure and a readable status label. The status label comes from short
 * point-status codes, with the record's plain status as the fallback, and the points cell shows
 * either the credit or the debit amount. Tapping a row passes that record to the hosting activity,
 * so the context given to the constructor must be a DashboardActivity for clicks to work.
 */
package com.fentatia.haridarshan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.model.PointHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PointHistoryListAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PointHistory> pointHistoryList;

    public PointHistoryListAdapter(Context context, ArrayList<PointHistory> pointHistory){
        this.context = context;
        this.pointHistoryList = pointHistory;
        if(context != null){
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }
        this.context = context;
    }
    @Override
    public int getCount(){
        return pointHistoryList.size();
    }

    @Override
    public Object getItem(int position){
        return pointHistoryList.get(position);
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final PointHistoryViewHolder holder;
        if (convertView == null){
            holder = new PointHistoryViewHolder();
            convertView = inflater.inflate(R.layout.point_history_row,parent,false);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.date);
            holder.couponTypeTextView =  (TextView) convertView.findViewById(R.id.couponType);
            holder.pointsTextView = (TextView) convertView.findViewById(R.id.points);
            holder.pointStatusTextView = (TextView) convertView.findViewById(R.id.pointStatus);
            convertView.setTag(holder);
        }else{
            holder = (PointHistoryViewHolder)convertView.getTag();
        }
        // Captured as final so the click listener below refers to this row's record.
        final PointHistory rowData = pointHistoryList.get(position);

        Date date = null;
        try {
            // The stored date text must match yyyy-MM-dd HH:mm:ss; it is parsed with English month
            // rules and shown as day, short month name and two-digit year.
            final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            date = sourceFormat.parse(rowData.getAuthDate());
            final SimpleDateFormat destFormat = new SimpleDateFormat("dd MMM, yy");
            holder.dateTextView.setText(destFormat.format(date));

        } catch (ParseException e) {
            // Blanking the cell on a parse failure keeps a recycled row from showing the previous
            // record's date.
            e.printStackTrace();
            holder.dateTextView.setText("");
        }

        holder.couponTypeTextView.setText(rowData.getWinCode());
        // pointStatus, status and debitCreditStatus must be non-null, since equalsIgnoreCase is
        // called on each; an "NA" point status means the plain status is shown, except "Used",
        // which reads "Already Registered".
        if (rowData.getPointStatus().equalsIgnoreCase("NA")) {
            if (rowData.getStatus().equalsIgnoreCase("Used")) {
                holder.pointStatusTextView.setText("Already Registered");
            } else {
                holder.pointStatusTextView.setText(rowData.getStatus());
            }
        } else {
            String pointStatus = rowData.getPointStatus();

            // Codes are matched in any case: PE → "Registered", PS → "Sent", PR → "Received",
            // "Used" → "Already Registered"; any other code falls back to the plain status.
            if (pointStatus.equalsIgnoreCase("PE")) {
                holder.pointStatusTextView.setText("Registered");
            } else if (pointStatus.equalsIgnoreCase("PS")) {
                holder.pointStatusTextView.setText("Sent");
            } else if (pointStatus.equalsIgnoreCase("PR")) {
                holder.pointStatusTextView.setText("Received");
            } else if (pointStatus.equalsIgnoreCase("Used")) {
                holder.pointStatusTextView.setText("Already Registered");
            } else {
                holder.pointStatusTextView.setText(rowData.getStatus());
            }
        }
        // "C" in any case shows the credit points; every other value shows the debit points.
        if (rowData.getDebitCreditStatus().equalsIgnoreCase("C")) {
            holder.pointsTextView.setText(rowData.getCreditPoint());
        } else {
            holder.pointsTextView.setText(rowData.getDebitPoint());
        }

        // Set on every bind, not only at inflation, so a recycled row opens the record it now
        // shows rather than the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View vv){
                ((DashboardActivity) context).displayPointDetailsFragment(rowData);
            }
        } );
        return convertView;
    }

    public static class PointHistoryViewHolder{
        TextView dateTextView;
        TextView couponTypeTextView;
        TextView pointsTextView;
        TextView pointStatusTextView;
    }

}
