// Stands in for com.guoxiaoxing.phoenix.picker.Phoenix (Phoenix, which no registry serves): the entry point of
// the picker and the reader of its result. Only the members the app uses.
package com.guoxiaoxing.phoenix.picker;

import android.content.Intent;

import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Phoenix {

    /** Extra of the result Intent: an ArrayList of the picked MediaEntity. */
    public static final String EXTRA_RESULT = "PHOENIX_RESULT";

    private static final Phoenix CONFIG = new Phoenix();

    private ImageLoader imageLoader;

    private Phoenix() {
    }

    /** A new set of picker options; {@link PhoenixOption#start} opens the picker with them. */
    public static PhoenixOption with() {
        return new PhoenixOption();
    }

    /** The app-wide settings. */
    public static Phoenix config() {
        return CONFIG;
    }

    /** Sets the loader of the grid thumbnails (this stand-in's picker has no grid, so it draws none). */
    public Phoenix imageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** The media that a picker or camera result carries; empty when there is none. */
    @SuppressWarnings("unchecked")
    public static List<MediaEntity> result(Intent data) {
        Serializable list = data == null ? null : data.getSerializableExtra(EXTRA_RESULT);
        return list == null ? new ArrayList<MediaEntity>() : new ArrayList<>((List<MediaEntity>) list);
    }
}
