/*
 * Survey question whose answers are photo slots. setItem runs the base binding, then builds one
 * PhotoItemView per answer in photosCont, loading any existing photo path, and makes a tap on the
 * container start the camera. addPhoto hands this view to SensusActivity as the one awaiting data,
 * so the hosting context must be that activity. onDataReceived later stores the photo in the first
 * empty answer. Answers and photo children are matched by index, so their order must stay the
 * same.
 */
package by.soldalio.ideal.view.sensus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.activity.PhotoGalleryActivity;
import by.soldalio.ideal.activity.SensusActivity;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.model.dao.SensusItem;
import by.soldalio.ideal.util.PathUtil;
import by.soldalio.ideal.view.DataListenerView;
import by.soldalio.ideal.view.PhotoItemView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

public class SensusItemViewTypePhoto extends SensusItemView implements DataListenerView {

    private LinearLayout photosCont;
    private List<PhotoItemView> items;
    /**
     * Set by addPhoto before the camera starts and read by onDataReceived when the result arrives.
     */
    private String lastPhotoPath;
    /**
     * onShow opens the gallery on the chosen photo, together with a JSON list of every photo in
     * this question. onDelete removes the tile, clears each answer holding that path and deletes
     * the file.
     */
    private StageFragment.OnPhotoActionListener onPhotoActionListener = new StageFragment.OnPhotoActionListener() {
        @Override
        public void onShow(String photoPath) {
            Intent gallery_intent = new Intent(getContext(), PhotoGalleryActivity.class);
            gallery_intent.putExtra("selectedImage", photoPath);
            gallery_intent.putExtra("images", getPhotoStr());
            getContext().startActivity(gallery_intent);
        }

        @Override
        public void onDelete(View view, String photoPath) {

            photosCont.removeView(view);
            for (SensusAnswer answer : answers) {
                // Every answer whose value equals the path is cleared, so a path stored twice is
                // cleared in both places.
                if (answer.getValue() != null && answer.getValue().equals(photoPath)) {
                    answer.setValue(null);
                }
            }
            File f = new File(photoPath);
            f.delete();
        }
    };

    public SensusItemViewTypePhoto(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SensusItemViewTypePhoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SensusItemViewTypePhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemViewTypePhoto(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photosCont = (LinearLayout) findViewById(R.id.sensusItemPhotos);
    }

    @Override
    public void setItem(SensusItem item) {
        super.setItem(item);
        // Clears the previous tiles so a repeated setItem rebuilds exactly one tile per answer.
        photosCont.removeAllViews();
        photosCont.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoto();
            }
        });
        for (SensusAnswer answer : answers) {
            // One tile is inflated per answer, in answer order; onDataReceived relies on this
            // order.
            PhotoItemView photoItem = (PhotoItemView) LayoutInflater.from(getContext()).inflate(R.layout.fragment_item_photo_sensus, null);
            // A null value leaves the tile without a model, marking an empty slot.
            if (answer.getValue() != null) {
                photoItem.setModel(answer.getValue());
            }
            photoItem.setOnPhotoActionListener(new StageFragment.OnPhotoActionListener() {
                @Override
                public void onShow(String photoPath) {

                }

                @Override
                public void onDelete(View view, String photoPath) {

                }
            });
            photosCont.addView(photoItem);
        }
    }

    /**
     * Collects only non-null answer values. For example, "a.jpg", null and "b.jpg" give
     * ["a.jpg","b.jpg"].
     */
    private String getPhotoStr() {
        JSONArray arr = new JSONArray();
        for (SensusAnswer answer : answers) {
            if (answer.getValue() != null) {
                arr.put(answer.getValue());
            }
        }
        return arr.toString();
    }


    /**
     * If the file cannot be created, the camera is not launched. Otherwise the camera writes into
     * that file through EXTRA_OUTPUT, its path is kept in lastPhotoPath, and this view waits for
     * the result.
     */
    private void addPhoto() {
        File photoFile;
        try {
            photoFile = PathUtil.createNewFile(getContext(), "jpg");
        } catch (Exception e) {
            return;
        }
        lastPhotoPath = photoFile.getAbsolutePath();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(photoFile));

        ((SensusActivity) getContext()).setViewAwaitingData(this);
        ((SensusActivity) getContext()).startActivityForResult(takePictureIntent, StageFragment.ACTION_TAKE_PHOTO_REQUEST_CODE);
    }

    /**
     * The camera wrote the photo to lastPhotoPath, so data is not read. The photo goes to the
     * first answer without one and is shown in that answer's slot.
     */
    @Override
    public void onDataReceived(Intent data) {
        // If every answer already has a value, the loop ends without storing the new photo, though
        // its file was already created by addPhoto.
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getValue() == null) {
                answers.get(i).setValue(lastPhotoPath);
                ((PhotoItemView) photosCont.getChildAt(i)).setModel(lastPhotoPath);
                return;
            }
        }
    }


}
