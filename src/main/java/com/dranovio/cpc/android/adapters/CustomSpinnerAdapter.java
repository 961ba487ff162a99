/*
 * Supplies spinner rows that pair a color swatch with a status label, taken from two parallel
 * arrays at the same index. The row count is the length of the colors array, so the names array
 * must be at least that long. Each getView call inflates a new row, sets the swatch background
 * from a color resource and the label text, and returns that row.
 */
package com.dranovio.cpc.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranovio.cpc.android.R;

public class CustomSpinnerAdapter extends BaseAdapter {
    Context context;
    String statusNames[];
    /**
     * Holds color resource ids, not color values. getView resolves them through
     * ContextCompat.getColor.
     */
    int statusColors[];
    LayoutInflater inflater;

    public CustomSpinnerAdapter(Context applicationContext, int[] statusColors, String[] statusNames) {
        this.context = applicationContext;
        this.statusColors = statusColors;
        this.statusNames = statusNames;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return statusColors.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint({ "ViewHolder", "InflateParams" })
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call without a parent, so the view argument passed in is
        // not reused.
        view = inflater.inflate(R.layout.spinner_layout_item, null);
        TextView icon = view.findViewById(R.id.statusImageView);
        TextView names = view.findViewById(R.id.statusTextView);
        icon.setBackgroundColor(ContextCompat.getColor(context, statusColors[i]));
        names.setText(statusNames[i]);
        return view;
    }
}
