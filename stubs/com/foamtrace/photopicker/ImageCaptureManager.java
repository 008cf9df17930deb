// Stands in for com.foamtrace.photopicker.ImageCaptureManager (foamtrace PhotoPicker, which no registry serves):
// it keeps the path of the photo the camera took and adds that photo to the gallery. Only the members the app
// uses; the app never asks it to take a photo, so the path stays null.
package com.foamtrace.photopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ImageCaptureManager {

    private final Context context;
    private String currentPhotoPath;

    public ImageCaptureManager(Context context) {
        this.context = context;
    }

    /** Path of the photo last taken, or null. */
    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /** Asks the media scanner to add the photo last taken to the gallery. */
    public void galleryAddPic() {
        if (currentPhotoPath == null) {
            return;
        }
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(currentPhotoPath)));
        context.sendBroadcast(scan);
    }
}
