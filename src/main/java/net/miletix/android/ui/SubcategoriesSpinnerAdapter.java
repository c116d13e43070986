/*
 * Shows subcategory strings in a spinner, using one small drop-down item layout for both the
 * closed spinner and its open list.
 */
package net.miletix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.miletix.android.R;

/**
 * Custom adapter used in the subcategories spinner with small texts
 */
public class SubcategoriesSpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater mLayoutInflater;

    public SubcategoriesSpinnerAdapter(Context context, List<String> subcategories) {
        // Resource id 0 is never used, because createView inflates its own layout.
        super(context, 0, subcategories);

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, parent);
    }

    private View createView(int position, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so both getView and
        // getDropDownView always return fresh views.
        View view = mLayoutInflater.inflate(R.layout.view_drop_down_item, parent, false);

        String subcategory = getItem(position);

        TextView text = view.findViewById(R.id.view_drop_down_item_text);
        text.setText(subcategory);

        return view;
    }


}
