/*
 * Lists industry records in a spinner and shows each record's name property in upper case, both in
 * the closed spinner and in its drop-down. getView reuses a passed-in row when there is one and
 * recovers its holder from the view tag; otherwise it inflates a new row and stores a fresh holder
 * there. The same list goes to ArrayAdapter and is also kept here, so the parent's count and the
 * positions read here refer to the same records.
 */
package com.dranovio.cpc.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.models.CPCObject;

import java.util.List;

public class IndustriesSpinnerAdapter extends ArrayAdapter<CPCObject> {

    private List<CPCObject> industries;
    private LayoutInflater layoutInflater;

    public IndustriesSpinnerAdapter(@NonNull Context context, List<CPCObject> industries) {
        // Resource id 0 is passed because both view methods are overridden, and this class
        // inflates its own rows.
        super(context, 0, industries);
        this.industries = industries;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        IndustryNameHolder industryNameHolder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.industry_spinner_item, parent, false);
            industryNameHolder = new IndustryNameHolder(convertView);
            // The tag links the row to its holder, so a reused row skips the view lookup.
            convertView.setTag(industryNameHolder);
        } else
            industryNameHolder = (IndustryNameHolder) convertView.getTag();

        industryNameHolder.bindData(industries.get(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows use the same layout and binding as the selected view.
        return getView(position, convertView, parent);
    }

    static class IndustryNameHolder {

        @BindView(R.id.industry_name_view) TextView industryNameView;

        IndustryNameHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }

        void bindData(CPCObject cpcObject) {
            String industryName = cpcObject.getObjectProperties().optString("name");
            // A record without a name yields an empty string, so the row shows blank text.
            // toUpperCase uses the default locale.
            industryNameView.setText(industryName.toUpperCase());
        }
    }
}
