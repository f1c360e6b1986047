/*
 * Lists brands with their name and a logo loaded asynchronously by Picasso. Tapping a brand makes
 * it the application-wide current brand, which also switches the shared configuration's base URL,
 * then asks the hosting activity to load the brand's background and logo bitmaps. It then opens
 * the OTP screen when no token is stored for that brand, or the verification screen when one is.
 * The context must be a ProductCategorySelectorActivity for clicks to work.
 */
package com.fentatia.haridarshan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.activity.ProductCategorySelectorActivity;
import com.fentatia.haridarshan.application.NextStepUpApplication;
import com.fentatia.haridarshan.model.Brand;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    private List<Brand> brandList;
    private LayoutInflater inflater;
    /**
     * Preference file holding one token per brand under the key brandId + "token_key".
     */
    public static final String PREFS_NAME = "Mobile_Verification_Settings";
    private Context context;

    public ProductListAdapter(Context context, List<Brand> itemList){
        this.brandList = itemList;
        if(context != null){
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }
        this.context = context;
    }
    @Override
    public int getCount(){
        return brandList.size();
    }

    @Override
    public Object getItem(int i){
        return brandList.get(i);
    }

    @Override
    public long getItemId(int i){
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder;

        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.product_list_row,parent,false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.productImageIcon);
            holder.textView =  (TextView) convertView.findViewById(R.id.productTitle);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        Brand brand = brandList.get(position);
        holder.textView.setText(brand.getbrandName());

        Log.e("Brand logo: ",brand.getBrandLogo());

        // Loads the logo URL into the row's image view, falling back to the placeholder drawable
        // when loading fails; calling into() on a recycled view replaces any earlier request for
        // it.
        Picasso.with(context)
                .load(brand.getBrandLogo())
                .error(R.drawable.logo_placeholder)
                .into(holder.imageView);

        convertView.setOnClickListener(new View.OnClickListener(){

            @Override
            @SuppressLint("LongLogTag")
            public void onClick(View vv){
                // setBrand must run first, because the token lookup below reads the brand back
                // through getBrand().
                NextStepUpApplication appContext = (NextStepUpApplication)context.getApplicationContext();
                appContext.setBrand(brandList.get(position));

                Log.e("Image loading initiated: ","");

                ((ProductCategorySelectorActivity) context).loadBitmap(brandList.get(position).getBrandBackground(),true);

                ((ProductCategorySelectorActivity) context).loadBitmap(brandList.get(position).getBrandLogo(),false);


                SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // For a brand id of "7" the key is "7token_key"; a missing entry yields the
                // empty-string default.
                String token_key = settings.getString(appContext.getBrand().getBrandId() + "token_key", "");

                // No stored token for this brand yet: ask for an OTP first
                if (token_key.equalsIgnoreCase(""))
                    ((ProductCategorySelectorActivity)context).displayGenerateOtpFragment();
                else
                    ((ProductCategorySelectorActivity)context).displayProductVerificationFragment();
            }
        } );

        return convertView;
    }

    public static class ViewHolder{
        ImageView imageView;
        TextView textView;
    }


}
