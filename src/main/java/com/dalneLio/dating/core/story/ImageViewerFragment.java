/*
 * Shows one image full screen on black, loaded with Glide from the url given to newInstance, and
 * tapping it pops the back stack to close the viewer.
 */
package com.dalneLio.dating.core.story;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public class ImageViewerFragment extends Fragment {

    /**
     * The url is kept in the arguments bundle so it survives fragment recreation, and onCreateView
     * reads it back from there.
     */
    public static ImageViewerFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);

        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ImageView img = new ImageView(requireContext());
        img.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the whole image visible at its own aspect ratio.
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Glide.with(this)
                .load(getArguments().getString("url"))
                .into(img);

        img.setOnClickListener(v ->
                requireActivity()
                        .getSupportFragmentManager()
                        .popBackStack());

        return img;
    }
}
