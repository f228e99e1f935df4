/*
 * Shows a full-screen swipeable gallery of images, one GalleryFragment per image. The images come
 * in as a JSON array string in the intent, and the pager opens on the image that matches the
 * selected-image extra. Array entries that cannot be read as strings are skipped.
 */
package by.soldalio.ideal.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import by.soldalio.ideal.R;
import by.soldalio.ideal.fragment.GalleryFragment;
import by.soldalio.ideal.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoGalleryActivity extends BaseActivity {
    public static final String PARAM_IMAGES = "images";
    public static final String PARAM_SELECTED_IMAGE = "selectedImage";

    private List<String> images;

    private ViewPager viewPager;
    private PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_zoom);
        if (getIntent() != null) {

            JSONArray arr = JSONUtil.toArray(getIntent().getStringExtra(PARAM_IMAGES));
            images = new ArrayList<>(arr.length());

            for (int i = 0; i < arr.length(); i++) {
                try {
                    images.add(arr.getString(i));
                } catch (JSONException e) {
                }

            }
            // FragmentPagerAdapter keeps the fragments it has created in the fragment manager, so
            // getItem is called only for pages that don't exist yet. Each fragment gets its image
            // string under the argument "image".
            adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public Fragment getItem(int position) {
                    Log.i("GET FRAGMENT", position + "");
                    Fragment fragment = new GalleryFragment();
                    Bundle args = new Bundle();
                    args.putString("image", images.get(position));
                    fragment.setArguments(args);
                    return fragment;
                }
            };
            viewPager = (ViewPager) findViewById(R.id.galleryPager);
            viewPager.setAdapter(adapter);
            String selectedImage = getIntent().getStringExtra(PARAM_SELECTED_IMAGE);
            // indexOf finds the first matching entry, or returns -1 if the selected image isn't in
            // the list; ViewPager clamps a negative index to the first page.
            viewPager.setCurrentItem(images.indexOf(selectedImage), true);
        }
    }
}
