package by.soldalio.ideal.activity;

import android.os.Bundle;
import android.widget.ListView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.UploadsAdapter;
import by.soldalio.ideal.background.UploadListener;
import by.soldalio.ideal.background.UploadManager;

/**
 * Lists the files queued in UploadManager with their progress and state, refreshed on each
 * manager update while the screen is shown.
 */
public class UploadsActivity extends BaseActivity implements UploadListener {

    private UploadsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploads);

        adapter = new UploadsAdapter(this);
        ((ListView) findViewById(R.id.uploadsListView)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UploadManager.getInstance().addListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        UploadManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onUploadUpdate(int code) {
        adapter.notifyDataSetChanged();
    }
}
