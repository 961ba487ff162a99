package com.dranovio.cpc.android.models;

import java.io.File;

/**
 * A picked local file with its type tag (image, video or raw).
 */
public class FileWithType {
    private File file;
    private String fileType;

    public FileWithType(File file, String fileType) {
        this.file = file;
        this.fileType = fileType;
    }

    public File getFile() {
        return file;
    }

    public String getFileType() {
        return fileType;
    }
}
