/*
 * Shows a thumbnail for a photo given by file path and opens a popup menu to view or delete it.
 * setModel loads the image asynchronously at 100 by 100 when the file exists, shows a stub
 * otherwise, and installs the click handler. The popup hides one entry when SendedValueService
 * reports the file name, without its extension, as sent. Chosen entries go to the
 * OnPhotoActionListener, which is read at click time, so it may be set before or after setModel.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.service.db.SendedValueService;
import by.soldalio.ideal.util.AsyncImageLoader;
import by.soldalio.ideal.util.PathUtil;

import java.io.File;

public class PhotoItemView extends RelativeLayout implements AdjustableModelView<String> {

    private String model;

    private SendedValueService sendedValueService;

    private ImageView photoImageView;

    private StageFragment.OnPhotoActionListener onPhotoActionListener;

    public PhotoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        photoImageView = (ImageView) findViewById(R.id.photoImageView);
    }

    @Override
    public void setModel(String model) {
        // A null path is ignored, leaving the previous image, model and click handler in place.
        if (model != null) {
            this.model = model;

            // The click handler captures this File, so the sent check uses the same path as the
            // thumbnail.
            File file = new File(model);
            if (file.exists()) {
                AsyncImageLoader.getInstance(getContext()).loadImage("file://" + file.getPath(), photoImageView, 100, 100);
            } else {
                photoImageView.setImageResource(R.drawable.ic_photo_stub);
            }

            sendedValueService = new SendedValueService(getContext());

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getContext(), PhotoItemView.this);
                    popup.getMenuInflater().inflate(R.menu.photo_popup_menu, popup.getMenu());

                    if (sendedValueService.isSended(PathUtil.getFileNameWithoutExtension(file))) {
                        // Hides the entry at position 1 of the inflated menu.
                        popup.getMenu().getItem(1).setVisible(false);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            boolean result = true;
                            // With no listener, the click is reported as unhandled.
                            if (onPhotoActionListener == null)
                                result = false;
                            else {
                                switch (item.getItemId()) {
                                    case R.id.photo_popup_menu_see:
                                        onPhotoActionListener.onShow(model);
                                        break;
                                    case R.id.photo_popup_menu_delete:
                                        onPhotoActionListener.onDelete(PhotoItemView.this, model);
                                        break;
                                }
                            }
                            return result;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    @Override
    public String getModel() {
        return model;
    }

    public void setOnPhotoActionListener(StageFragment.OnPhotoActionListener onPhotoActionListener) {
        this.onPhotoActionListener = onPhotoActionListener;
    }

    /**
     * Clears the margins of the inner layout with that id, not of this view.
     */
    public void resetMargins() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.photoRelativeLayout).getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
    }

}
