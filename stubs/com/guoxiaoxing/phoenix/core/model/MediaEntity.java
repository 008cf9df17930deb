// Stands in for com.guoxiaoxing.phoenix.core.model.MediaEntity (Phoenix, which no registry serves):
// one picked picture or video. Only the members the app reads.
package com.guoxiaoxing.phoenix.core.model;

import java.io.Serializable;

public class MediaEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String localPath;
    private final String finalPath;
    private final int fileType;

    /**
     * @param localPath the file as it is on the device
     * @param finalPath the file to use: a compressed copy, or localPath itself
     * @param fileType  {@link MimeType#ofImage()} or {@link MimeType#ofVideo()}
     */
    public MediaEntity(String localPath, String finalPath, int fileType) {
        this.localPath = localPath;
        this.finalPath = finalPath;
        this.fileType = fileType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getFinalPath() {
        return finalPath;
    }

    public int getFileType() {
        return fileType;
    }
}
