/*
 * Immutable description of one file part: the file to read, plus the filename, field name and
 * content type that FileImageUpload writes into the part headers.
 */
package com.brivanor.app.xiaoshiguang.tool;

import java.io.File;

/**
 * 上传表单里的一个文件
 */
public class FormFile {
    /** 文件名（表单里的 filename） */
    private final String fileName;
    private final File file;
    /** 表单字段名 */
    private final String parameterName;
    /**
     * Written as the part's Content-Type header.
     */
    private final String contentType;

    public FormFile(String fileName, File file, String parameterName, String contentType) {
        this.fileName = fileName;
        this.file = file;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }
}
