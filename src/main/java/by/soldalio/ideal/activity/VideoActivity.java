package by.soldalio.ideal.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import by.soldalio.ideal.R;

/**
 * Plays the video file whose absolute path comes in PARAM_VIDEO_PATH.
 */
public class VideoActivity extends BaseActivity {

    public static final String PARAM_VIDEO_PATH = "videoPath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(getIntent().getStringExtra(PARAM_VIDEO_PATH));
        videoView.start();
    }
}
