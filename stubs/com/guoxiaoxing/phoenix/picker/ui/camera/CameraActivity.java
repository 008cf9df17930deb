// Stands in for com.guoxiaoxing.phoenix.picker.ui.camera.CameraActivity (Phoenix, which no registry serves), as a
// plain stand-in for the device's camera: its shots are the files of Environment.DIRECTORY_DCIM (subfolders
// included), and taking one hands back, at once, the newest picture or .mp4 video there of the option's fileType,
// in the extra "PHOENIX_RESULT". With none it answers RESULT_CANCELED, like a user who closes the camera.
package com.guoxiaoxing.phoenix.picker.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.guoxiaoxing.phoenix.picker.ui.picker.PickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoenixOption option = getIntent().getParcelableExtra(PhoenixOption.EXTRA_OPTION);
        int fileType = option == null ? MimeType.ofAll() : option.getFileType();
        List<File> shots = new ArrayList<>();
        PickerActivity.collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileType, shots);
        if (shots.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            PickerActivity.sortNewestFirst(shots);
            File shot = shots.get(0);
            ArrayList<MediaEntity> result = new ArrayList<>();
            result.add(new MediaEntity(shot.getAbsolutePath(), shot.getAbsolutePath(), PickerActivity.typeOf(shot)));
            setResult(RESULT_OK, new Intent().putExtra(Phoenix.EXTRA_RESULT, result));
        }
        finish();
    }
}
