// Stands in for com.foamtrace.photopicker.SelectModel (foamtrace PhotoPicker, which no registry serves).
package com.foamtrace.photopicker;

/** How many images the picker hands back. */
public enum SelectModel {
    /** One image. */
    SINGLE
}
