package by.soldalio.ideal.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.util.AsyncImageLoader;

/**
 * One page of the photo gallery: the image file whose path comes in the "image" argument, scaled
 * to the screen.
 */
public class GalleryFragment extends Fragment {

    public static final String PARAM_IMAGE = "image";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_gallery, container, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AsyncImageLoader.getInstance(getActivity()).loadImage("file://" + getArguments().getString(PARAM_IMAGE),
                imageView, metrics.widthPixels, metrics.heightPixels);
        return imageView;
    }
}
