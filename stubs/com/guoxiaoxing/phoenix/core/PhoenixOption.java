// Stands in for com.guoxiaoxing.phoenix.core.PhoenixOption (Phoenix, which no registry serves): the options of
// one picker or camera run, built by Phoenix.with(). Only the members the app uses. The options that shape the
// real picker's screen (theme, grid, preview, animation, sound, thumbnail size) are kept but change nothing in
// this stand-in, which has no screen.
package com.guoxiaoxing.phoenix.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.ui.camera.CameraActivity;
import com.guoxiaoxing.phoenix.picker.ui.picker.PickerActivity;

import java.util.ArrayList;
import java.util.List;

public class PhoenixOption implements Parcelable {

    public static final int THEME_DEFAULT = 0;

    /** Extra of the Intent that starts the picker or the camera: this option. */
    public static final String EXTRA_OPTION = "PHOENIX_OPTION";
    /** Extra of the Intent that starts the picker: the type given to {@link #start}. */
    public static final String EXTRA_TYPE = "PHOENIX_TYPE";

    /** {@link #start} types: pick from the device, take with the camera, look at the picked media again. */
    public static final int TYPE_PICK_MEDIA = 1;
    public static final int TYPE_TAKE_PICTURE = 2;
    public static final int TYPE_BROWSER_PICTURE = 3;

    private int theme = THEME_DEFAULT;
    private int fileType = MimeType.ofAll();
    private int maxPickNumber = 9;
    private int minPickNumber = 0;
    private int spanCount = 4;
    private boolean enablePreview = true;
    private boolean enableCamera = true;
    private boolean enableAnimation = true;
    private boolean enableCompress;
    private int compressPictureFilterSize;
    private int compressVideoFilterSize;
    private int thumbnailHeight;
    private int thumbnailWidth;
    private boolean enableClickSound;
    private ArrayList<MediaEntity> pickedMediaList = new ArrayList<>();
    private int mediaFilterSize;
    private int videoFilterTime;

    public PhoenixOption() {
    }

    public PhoenixOption theme(int theme) {
        this.theme = theme;
        return this;
    }

    /** {@link MimeType#ofAll()}, {@link MimeType#ofImage()} or {@link MimeType#ofVideo()}. */
    public PhoenixOption fileType(int fileType) {
        this.fileType = fileType;
        return this;
    }

    public PhoenixOption maxPickNumber(int maxPickNumber) {
        this.maxPickNumber = maxPickNumber;
        return this;
    }

    public PhoenixOption minPickNumber(int minPickNumber) {
        this.minPickNumber = minPickNumber;
        return this;
    }

    public PhoenixOption spanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public PhoenixOption enablePreview(boolean enablePreview) {
        this.enablePreview = enablePreview;
        return this;
    }

    public PhoenixOption enableCamera(boolean enableCamera) {
        this.enableCamera = enableCamera;
        return this;
    }

    public PhoenixOption enableAnimation(boolean enableAnimation) {
        this.enableAnimation = enableAnimation;
        return this;
    }

    /** Whether picked pictures above {@link #compressPictureFilterSize} KB come back as a compressed copy. */
    public PhoenixOption enableCompress(boolean enableCompress) {
        this.enableCompress = enableCompress;
        return this;
    }

    /** Pictures up to this many KB are not compressed. */
    public PhoenixOption compressPictureFilterSize(int kb) {
        this.compressPictureFilterSize = kb;
        return this;
    }

    /** Videos up to this many KB are not compressed (this stand-in compresses no video). */
    public PhoenixOption compressVideoFilterSize(int kb) {
        this.compressVideoFilterSize = kb;
        return this;
    }

    public PhoenixOption thumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
        return this;
    }

    public PhoenixOption thumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
        return this;
    }

    public PhoenixOption enableClickSound(boolean enableClickSound) {
        this.enableClickSound = enableClickSound;
        return this;
    }

    /** The media picked before; the browse type hands them back. */
    public PhoenixOption pickedMediaList(List<MediaEntity> pickedMediaList) {
        this.pickedMediaList = pickedMediaList == null ? new ArrayList<MediaEntity>() : new ArrayList<>(pickedMediaList);
        return this;
    }

    /** Files above this many KB are not offered (0: no limit). */
    public PhoenixOption mediaFilterSize(int kb) {
        this.mediaFilterSize = kb;
        return this;
    }

    /** Videos longer than this many seconds are not offered (this stand-in reads no video length). */
    public PhoenixOption videoFilterTime(int seconds) {
        this.videoFilterTime = seconds;
        return this;
    }

    /**
     * Opens the picker ({@link #TYPE_PICK_MEDIA}, {@link #TYPE_BROWSER_PICTURE}) or the camera
     * ({@link #TYPE_TAKE_PICTURE}); the result comes to {@code activity.onActivityResult} with {@code requestCode}.
     */
    public void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, type == TYPE_TAKE_PICTURE ? CameraActivity.class : PickerActivity.class);
        intent.putExtra(EXTRA_OPTION, this);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    public int getFileType() {
        return fileType;
    }

    public int getMaxPickNumber() {
        return maxPickNumber;
    }

    public int getMinPickNumber() {
        return minPickNumber;
    }

    public boolean isEnableCompress() {
        return enableCompress;
    }

    public int getCompressPictureFilterSize() {
        return compressPictureFilterSize;
    }

    public List<MediaEntity> getPickedMediaList() {
        return pickedMediaList;
    }

    public int getMediaFilterSize() {
        return mediaFilterSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(new int[] {theme, fileType, maxPickNumber, minPickNumber, spanCount, compressPictureFilterSize,
                compressVideoFilterSize, thumbnailHeight, thumbnailWidth, mediaFilterSize, videoFilterTime});
        dest.writeBooleanArray(new boolean[] {enablePreview, enableCamera, enableAnimation, enableCompress, enableClickSound});
        dest.writeSerializable(pickedMediaList);
    }

    @SuppressWarnings("unchecked")
    private PhoenixOption(Parcel in) {
        int[] i = in.createIntArray();
        theme = i[0];
        fileType = i[1];
        maxPickNumber = i[2];
        minPickNumber = i[3];
        spanCount = i[4];
        compressPictureFilterSize = i[5];
        compressVideoFilterSize = i[6];
        thumbnailHeight = i[7];
        thumbnailWidth = i[8];
        mediaFilterSize = i[9];
        videoFilterTime = i[10];
        boolean[] b = in.createBooleanArray();
        enablePreview = b[0];
        enableCamera = b[1];
        enableAnimation = b[2];
        enableCompress = b[3];
        enableClickSound = b[4];
        pickedMediaList = (ArrayList<MediaEntity>) in.readSerializable();
    }

    public static final Creator<PhoenixOption> CREATOR = new Creator<PhoenixOption>() {
        @Override
        public PhoenixOption createFromParcel(Parcel in) {
            return new PhoenixOption(in);
        }

        @Override
        public PhoenixOption[] newArray(int size) {
            return new PhoenixOption[size];
        }
    };
}
