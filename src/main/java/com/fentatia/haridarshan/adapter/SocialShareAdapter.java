/*
 * Supplies a fixed three-entry menu of share targets, each shown as a title and an icon, in either
 * a grid cell or a list row. The layout is chosen once at construction, and each position number
 * serves as both the item and its id. Titles come from resources or fixed text, depending on the
 * entry.
 */
package com.fentatia.haridarshan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentatia.haridarshan.R;

public class SocialShareAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Fixed for the adapter's lifetime, so every recycled view comes from the same layout and
     * holds the same child ids.
     */
    private boolean isGrid;
    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

    public SocialShareAdapter(Context context, boolean isGrid) {
        layoutInflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
    }

    public int getCount() {
        // Must match the switch below: positions 0 and 1 have their own cases, and position 2
        // falls into default.
        return 3;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            if (isGrid) {
                convertView = layoutInflater.inflate(R.layout.simple_grid_item, parent, false);
            } else {
                convertView = layoutInflater.inflate(R.layout.simple_list_item, parent, false);
            }
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_view);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The adapter keeps no context, so the parent's context is used to resolve the title
        // string resource.
        final Context context = parent.getContext();
        switch(position) {
            case 0:
                holder.textView.setText(context.getString(R.string.google_plus_title));
                holder.imageView.setImageResource(R.drawable.gp);
                break;

            case 1:
                holder.textView.setText("Facebook");
                holder.imageView.setImageResource(R.drawable.fb);
                break;

            // Reached for position 2, the only position left after cases 0 and 1, given a count of
            // 3.
            default:
                holder.textView.setText("Message");
                holder.imageView.setImageResource(R.drawable.ic_google_messenger_icon);
         }
        return convertView;
    }
}
