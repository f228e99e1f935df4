/*
 * Shows recorded audio files in a grid, lets the user play or delete them, and returns the
 * remaining paths to the caller. Paths arrive as a JSON array string in the "audios" extra and are
 * copied into files. The adapter shares that list, so deletions show at once. Back writes the list
 * out again under the same key with RESULT_OK.
 */
package by.soldalio.ideal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.AudioPreviewAdapter;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.util.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AudioPreviewActivity extends AppCompatActivity {

    public static final String PARAM_FILES = "audios";

    private GridView gridView;

    private StageFragment.OnAudioActionListener listener;
    private AudioPreviewAdapter adapter;
    private List<String> files;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);

        gridView = (GridView) findViewById(R.id.gridView);

        initView();
    }


    private void initView() {

        if (getIntent() != null) {

            final JSONArray arr = JSONUtil.toArray(getIntent().getStringExtra(PARAM_FILES));

            files = new ArrayList<>(arr.length());
            // Entries that cannot be read as strings are skipped, so the grid may hold fewer items
            // than the array.
            for (int i=0; i < arr.length(); i++) {
                try {
                    files.add(arr.getString(i));
                } catch (JSONException e) { }

            }

            listener = new StageFragment.OnAudioActionListener() {
                // Playback reuses the recording screen in play mode, with the path passed as its
                // output.
                @Override public void onShow(final String audioPath) {
                    final Intent intent = new Intent(AudioPreviewActivity.this, AudioRecordActivity.class);
                    intent.putExtra("output", audioPath);
                    intent.putExtra(AudioRecordActivity.PARAM_PLAY_MODE, true);
                    startActivity(intent);
                }

                // The path leaves the list and the grid refreshes before the file is deleted from
                // disk; the result of delete is ignored.
                @Override public void onDelete(final View view, final String audioPath) {
                    files.remove(audioPath);
                    adapter.notifyDataSetChanged();

                    final File file = new File(audioPath);
                    file.delete();
                }
            };

            adapter = new AudioPreviewAdapter(this, files, listener);

            gridView.setAdapter(adapter);

        }
    }


    @Override
    public void onBackPressed() {

        final Intent intent = new Intent();

        final JSONArray arr = new JSONArray();
        for (final String file : files) arr.put(file);

        intent.putExtra(PARAM_FILES, arr.toString());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
