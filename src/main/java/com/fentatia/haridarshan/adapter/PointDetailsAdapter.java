/*
 * Shows an ordered set of label/value pairs as a list, one row per map entry, with the key in the
 * name cell and its value in the detail cell. The keys are copied into a list once at
 * construction, so row positions follow the map's insertion order and every lookup goes position →
 * key → value. Rows reuse inflated views through a tag-stored holder.
 */
package com.fentatia.haridarshan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentatia.haridarshan.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PointDetailsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private LinkedHashMap<String, String> pointDetailHashMap;
    private ArrayList<String> pointDetailTitles;

    public PointDetailsAdapter(Context context, LinkedHashMap<String, String> pointDetails){
        this.context = context;
        this.pointDetailHashMap = pointDetails;
        // Snapshot of the keys in insertion order; for example {"Code"→"X1", "Points"→"50"} makes
        // position 1 resolve to "Points" and show "50".
        this.pointDetailTitles = new ArrayList<String>(pointDetails.keySet());
        if(context != null){
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }
        this.context = context;
    }
    @Override
    public int getCount(){
        Log.e("", " Count: " + pointDetailHashMap.size());
        return pointDetailHashMap.size();
    }

    @Override
    public Object getItem(int position){
        Log.e("", " Object: " + pointDetailHashMap.get(pointDetailTitles.get(position)));
        // Returns the value for the row, not its key.
        return pointDetailHashMap.get(pointDetailTitles.get(position));
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final PointDetailViewHolder holder;
        // A fresh row is inflated and its two text views cached in the tag; a recycled row reuses
        // the cached holder, so both cells are always overwritten below.
        if (convertView == null){
            holder = new PointDetailViewHolder();
            convertView = inflater.inflate(R.layout.point_detail_row,parent,false);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
            holder.detailTextView =  (TextView) convertView.findViewById(R.id.detail);
            convertView.setTag(holder);
        }else{
            holder = (PointDetailViewHolder)convertView.getTag();
        }
        // The title list and the map must agree on keys, since the detail text is fetched from the
        // map by the title at this position.
        holder.nameTextView.setText(pointDetailTitles.get(position));
        holder.detailTextView.setText(pointDetailHashMap.get(pointDetailTitles.get(position)));
        return convertView;
    }

    public static class PointDetailViewHolder{
        TextView nameTextView;
        TextView detailTextView;
    }

}
