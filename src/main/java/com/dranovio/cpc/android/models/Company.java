package com.dranovio.cpc.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * A company from the server, mapped by Gson. toString gives the name, which the company
 * suggestions show and filter by.
 */
public class Company {
    @SerializedName("_id")
    public String id;

    public String name;

    @Override
    public String toString() {
        return name;
    }
}
