package com.dranovio.cpc.android.models;

import com.dranovio.cpc.android.constants.CPCConstants;

import org.json.JSONObject;

/**
 * A server record. Two objects are equal when their properties hold the same content, so lists can
 * be de-duplicated with contains().
 */
public class CPCObject {
    private JSONObject objectProperties;

    public CPCObject(JSONObject objectProperties) {
        this.objectProperties = objectProperties;
    }

    public JSONObject getObjectProperties() {
        return objectProperties;
    }

    public String getId() {
        return objectProperties.optString(CPCConstants.ID);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CPCObject
                && objectProperties.toString().equals(((CPCObject) o).objectProperties.toString());
    }

    @Override
    public int hashCode() {
        return objectProperties.toString().hashCode();
    }
}
