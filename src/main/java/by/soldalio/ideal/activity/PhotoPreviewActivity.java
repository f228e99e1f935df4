/*
 * Shows a grid of photo file paths passed in as a JSON array string. Tapping a photo opens
 * PhotoGalleryActivity on the current list. Deleting a photo drops its path from the list and
 * deletes the file. Pressing back returns the remaining paths as JSON under the same extra key.
 */
package by.soldalio.ideal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.PhotoPreviewAdapter;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.util.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoPreviewActivity extends BaseActivity {
    /**
     * The same key is used both for the incoming path array and for the result returned in
     * onBackPressed.
     */
    public static final String PARAM_FILES = "philes";
    private GridView gridView;
    private PhotoPreviewAdapter adapter;
    private List<String> files;
    private StageFragment.OnPhotoActionListener onPhotoActionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        gridView = (GridView) findViewById(R.id.gridView);
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            JSONArray arr = JSONUtil.toArray(getIntent().getStringExtra(PARAM_FILES));
            files = new ArrayList<>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                try {
                    files.add(arr.getString(i));
                } catch (JSONException e) {
                }

            }
            onPhotoActionListener = new StageFragment.OnPhotoActionListener() {
                @Override
                public void onShow(String photoPath) {
                    Intent intent = new Intent(PhotoPreviewActivity.this, PhotoGalleryActivity.class);
                    intent.putExtra(PhotoGalleryActivity.PARAM_SELECTED_IMAGE, photoPath);
                    // The gallery gets the current list, so photos deleted earlier in this screen
                    // don't appear in it.
                    intent.putExtra(PhotoGalleryActivity.PARAM_IMAGES, getPhotoStr());
                    startActivity(intent);
                }

                @Override
                public void onDelete(View view, String photoPath) {
                    // The path leaves the list and the file leaves the disk at once.
                    files.remove(photoPath);
                    adapter.notifyDataSetChanged();
                    File file = new File(photoPath);
                    file.delete();
                }
            };
            adapter = new PhotoPreviewAdapter(this, files, onPhotoActionListener);
            gridView.setAdapter(adapter);
        }
    }

    private String getPhotoStr() {
        JSONArray arr = new JSONArray();
        for (String photo : files) {
            arr.put(photo);
        }
        return arr.toString();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        JSONArray arr = new JSONArray();
        for (String f : files) {
            arr.put(f);
        }
        // The result has to be set before super.onBackPressed(), which finishes the activity; the
        // caller gets the paths that were not deleted.
        intent.putExtra(PARAM_FILES, arr.toString());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
