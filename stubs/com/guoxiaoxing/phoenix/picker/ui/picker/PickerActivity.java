// Stands in for the picker screens of Phoenix (which no registry serves), as a plain stand-in for the device's
// gallery. It has no screen: on create it hands back, in the extra "PHOENIX_RESULT", what a user who takes the
// newest files would pick, and finishes.
//  - Pick (type 1): the newest pictures of Environment.DIRECTORY_PICTURES (fileType ofImage), the newest .mp4
//    files of Environment.DIRECTORY_MOVIES (ofVideo), or both mixed (ofAll), subfolders included, newest first,
//    up to maxPickNumber, leaving out files above mediaFilterSize KB. With compression on, a picture above
//    compressPictureFilterSize KB comes back with a compressed copy as its finalPath.
//    Fewer files than minPickNumber (or none) answer RESULT_CANCELED, like a user who leaves the picker.
//  - Browse (type 3): the picked media given to the option, unchanged.
package com.guoxiaoxing.phoenix.picker.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.guoxiaoxing.phoenix.compress.picture.internal.PictureCompressor;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoenixOption option = getIntent().getParcelableExtra(PhoenixOption.EXTRA_OPTION);
        if (option == null) {
            option = new PhoenixOption();
        }
        ArrayList<MediaEntity> picked = new ArrayList<>();
        if (getIntent().getIntExtra(PhoenixOption.EXTRA_TYPE, PhoenixOption.TYPE_PICK_MEDIA) == PhoenixOption.TYPE_BROWSER_PICTURE) {
            picked.addAll(option.getPickedMediaList());
        } else {
            List<File> files = new ArrayList<>();
            if (option.getFileType() != MimeType.ofVideo()) {
                collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MimeType.ofImage(), files);
            }
            if (option.getFileType() != MimeType.ofImage()) {
                collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), MimeType.ofVideo(), files);
            }
            sortNewestFirst(files);
            for (File f : files) {
                if (picked.size() >= option.getMaxPickNumber()) {
                    break;
                }
                if (option.getMediaFilterSize() > 0 && f.length() > option.getMediaFilterSize() * 1024L) {
                    continue;
                }
                picked.add(entity(f, option));
            }
        }
        if (picked.isEmpty() || picked.size() < option.getMinPickNumber()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(Phoenix.EXTRA_RESULT, picked));
        }
        finish();
    }

    private MediaEntity entity(File file, PhoenixOption option) {
        String path = file.getAbsolutePath();
        int type = typeOf(file);
        String finalPath = path;
        if (type == MimeType.ofImage() && option.isEnableCompress()
                && file.length() > option.getCompressPictureFilterSize() * 1024L) {
            try {
                File compressed = PictureCompressor.with(this).savePath(getCacheDir().getAbsolutePath()).load(file).get();
                if (compressed != null) {
                    finalPath = compressed.getAbsolutePath();
                }
            } catch (IOException e) {
                // the original is used
            }
        }
        return new MediaEntity(path, finalPath, type);
    }

    /** {@link MimeType#ofImage()} for a picture, {@link MimeType#ofVideo()} for an .mp4 file, else -1. */
    public static int typeOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")
                || name.endsWith(".webp") || name.endsWith(".bmp")) {
            return MimeType.ofImage();
        }
        return name.endsWith(".mp4") ? MimeType.ofVideo() : -1;
    }

    /** Adds the files under {@code dir} (subfolders included) of {@code fileType} (ofAll: pictures and videos). */
    public static void collect(File dir, int fileType, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, fileType, out);
            } else {
                int type = typeOf(f);
                if (type != -1 && (fileType == MimeType.ofAll() || fileType == type)) {
                    out.add(f);
                }
            }
        }
    }

    public static void sortNewestFirst(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }
}
