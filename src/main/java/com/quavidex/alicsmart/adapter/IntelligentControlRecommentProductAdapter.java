/*
 * Backs a list or grid with the string array R.array.recomment_products, loaded once in the
 * constructor. Each item's id is its position, and each row is the platform's simple_list_item_1.
 */
package com.quavidex.alicsmart.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.alicsmart.R;

/**
 * Grid of recommended smart-home products, named in R.array.recomment_products.
 */
public class IntelligentControlRecommentProductAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final String[] mProducts;

    public IntelligentControlRecommentProductAdapter(LayoutInflater inflater, Activity activity) {
        mInflater = inflater;
        mProducts = activity.getResources().getStringArray(R.array.recomment_products);
    }

    @Override
    public int getCount() {
        return mProducts.length;
    }

    @Override
    public Object getItem(int position) {
        return mProducts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed; a recycled row just gets new
            // text. The cast below relies on simple_list_item_1's root being a TextView.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mProducts[position]);
        return convertView;
    }
}
