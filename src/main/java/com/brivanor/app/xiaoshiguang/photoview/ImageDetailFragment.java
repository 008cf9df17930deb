/*
 * Shows one page of the image viewer: newInstance stores the url in the fragment arguments, and
 * onCreateView builds a full-size PhotoView in code and has Glide load that url into it. Keeping
 * the url in the arguments bundle lets it survive fragment re-creation.
 */
package com.brivanor.app.xiaoshiguang.photoview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 大图的一页：整页显示 url 的图片
 */
public class ImageDetailFragment extends Fragment {
    private static final String ARG_URL = "url";

    public static ImageDetailFragment newInstance(String url, int position) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhotoView image = new PhotoView(inflater.getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The url exists only if the arguments were set by newInstance, so the fragment must be
        // created through it.
        Glide.with(this).load(getArguments().getString(ARG_URL)).into(image);
        return image;
    }
}
