// Stands in for com.guoxiaoxing.phoenix.core.model.MimeType (Phoenix, which no registry serves).
package com.guoxiaoxing.phoenix.core.model;

/** Kinds of media the picker shows, and the kind of each picked MediaEntity. */
public final class MimeType {

    private static final int ALL = 0;
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;

    private MimeType() {
    }

    public static int ofAll() {
        return ALL;
    }

    public static int ofImage() {
        return IMAGE;
    }

    public static int ofVideo() {
        return VIDEO;
    }
}
