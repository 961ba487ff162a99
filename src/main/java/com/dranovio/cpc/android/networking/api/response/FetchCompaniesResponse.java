package com.dranovio.cpc.android.networking.api.response;

import com.dranovio.cpc.android.models.Company;

import java.util.List;

/**
 * Gson mapping of the companies reply.
 */
public class FetchCompaniesResponse {
    public boolean success;
    public List<Company> data;
}
