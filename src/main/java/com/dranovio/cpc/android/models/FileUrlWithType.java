package com.dranovio.cpc.android.models;

/**
 * An uploaded file's url and its type (IMAGE, VIDEO or PDF).
 */
public class FileUrlWithType {
    private String url;
    private String type;

    public FileUrlWithType(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
