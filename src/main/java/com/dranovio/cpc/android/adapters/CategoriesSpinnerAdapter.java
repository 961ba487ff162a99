package com.dranovio.cpc.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dranovio.cpc.android.models.CPCObject;

import java.util.List;

/**
 * Spinner over case categories, with the same rows as the industries spinner.
 */
public class CategoriesSpinnerAdapter extends IndustriesSpinnerAdapter {

    public CategoriesSpinnerAdapter(@NonNull Context context, List<CPCObject> categories) {
        super(context, categories);
    }
}
