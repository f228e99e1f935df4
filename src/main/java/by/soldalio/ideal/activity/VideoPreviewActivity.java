package by.soldalio.ideal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.VideoPreviewAdapter;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.util.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Grid of video paths. A tap plays the video, and a delete action removes it. The remaining list
 * is returned to the caller on back.
 */
public class VideoPreviewActivity extends BaseActivity {

    public static final String PARAM_FILES = "philes";
    private VideoPreviewAdapter adapter;
    private List<String> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        JSONArray arr = JSONUtil.toArray(getIntent().getStringExtra(PARAM_FILES));
        files = new ArrayList<>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            try {
                files.add(arr.getString(i));
            } catch (JSONException e) {
            }
        }

        adapter = new VideoPreviewAdapter(this, files, new StageFragment.OnVideoActionListener() {
            @Override
            public void onShow(String videoPath) {
                Intent intent = new Intent(VideoPreviewActivity.this, VideoActivity.class);
                intent.putExtra(VideoActivity.PARAM_VIDEO_PATH, videoPath);
                startActivity(intent);
            }

            @Override
            public void onDelete(View view, String videoPath) {
                files.remove(videoPath);
                adapter.notifyDataSetChanged();
                new File(videoPath).delete();
            }
        });
        ((GridView) findViewById(R.id.gridView)).setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        JSONArray arr = new JSONArray();
        for (String f : files) {
            arr.put(f);
        }
        setResult(RESULT_OK, new Intent().putExtra(PARAM_FILES, arr.toString()));
        super.onBackPressed();
    }
}
