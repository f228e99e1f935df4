/*
 * Records audio to the path given in the "output" extra, then plays it back through a
 * MediaController so the user can retry or submit. With the play-mode extra, it only plays an
 * existing file. A record tap toggles recordInProgress and either starts the AltAudioRecorder and
 * counter, or stops both and prepares a MediaPlayer. The player's onPrepared hook then attaches
 * the controller, with this activity as its MediaPlayerControl. releaseAll stops the recorder and
 * player, hides the controller and finishes; back and submit both end through it.
 */
package by.soldalio.ideal.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;

import by.soldalio.ideal.R;
import by.soldalio.ideal.util.AltAudioRecorder;
import by.soldalio.ideal.view.CounterView;

import java.io.File;
import java.io.IOException;

public class AudioRecordActivity extends AppCompatActivity implements View.OnClickListener
        ,MediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener {

    private Button buttonRecord, retry, submit;
    private Handler handler = new Handler();
    private CounterView counter;
    private View actions, recordIcon;
    private AltAudioRecorder recorder;
    /**
     * True between a start and a stop. It drives the button's activated state and tells releaseAll
     * whether the recorder must be stopped.
     */
    private boolean recordInProgress = false;
    private String outputPath;
    /**
     * Set once a recording stops or a play-mode file is opened. While it is non-null, the record
     * button no longer starts a new take, and the retry button does that instead.
     */
    private File output;
    private MediaPlayer player;
    private FixedMediaController controller;
    private boolean playMode = false;

    public static final String PARAM_PLAY_MODE = "play_mode";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);

        initViews();

        outputPath = getIntent().getStringExtra("output");
        playMode = getIntent().getBooleanExtra(PARAM_PLAY_MODE, false);

        // A missing output path is rejected before any recorder or player is built.
        if (outputPath == null) throw new IllegalArgumentException("output file is null");


        // Play mode hides the recording controls and goes straight to playback of the existing
        // file.
        if (playMode) {
            counter.setVisibility(View.GONE);
            buttonRecord.setVisibility(View.GONE);
            recordIcon.setVisibility(View.VISIBLE);
            output = new File(outputPath);
            reviewRecord();
        } else {
            recorder = new AltAudioRecorder(outputPath);
        }
    }

    private void initViews() {

        getSupportActionBar().hide();

        buttonRecord = (Button) findViewById(R.id.recordStart);
        counter = (CounterView) findViewById(R.id.recordCounter);
        retry = (Button) findViewById(R.id.recordTryAgain);
        submit = (Button) findViewById(R.id.recordSubmit);
        actions = findViewById(R.id.recordActions);
        recordIcon = findViewById(R.id.recordIcon);

        buttonRecord.setOnClickListener(this);
        retry.setOnClickListener(this);
        submit.setOnClickListener(this);

        buttonRecord.setActivated(false);
    }

    private void clearRecord() {
        output = new File(outputPath);
        // The old file is deleted before the recorder and counter are cleared, so the next take
        // starts on an empty path.
        if (output.exists()) output.delete();

        recorder.clear();
        counter.clear();
    }

    private void startRecord() {
        // A player left from the previous review is stopped and released, and its controller
        // hidden, before recording again. Errors here are printed and recording still starts.
        if (player != null) {
            try {
                if (controller != null) {
                    controller.hideActually();
                    controller= null;
                }
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        clearRecord();
        recorder.startRecording();
        counter.start();
    }

    private void stopRecord() {
        recorder.stopRecording();
        counter.stop();

        // output now points at the finished file, which reviewRecord plays and the submit button
        // returns.
        output = new File(outputPath);
        reviewRecord();
    }

    /**
     * Playing record for listening in last step
     */
    private void reviewRecord() {

        // Once preparation succeeds, onPrepared attaches the controller. On an IOException only
        // the stack trace is printed and no controller appears.
        player = new MediaPlayer();
        controller = new FixedMediaController(this);
        player.setOnPreparedListener(this);

        try {
            player.setDataSource(output.getPath());
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void releaseAll() {

        // Each release step has its own catch, so a failure stopping the recorder still lets the
        // player be released and the screen close.
        try {
            if (recordInProgress) {
                recorder.stopRecording();
                recorder.clear();
            }
        } catch (final Exception e) { e.printStackTrace(); }

        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                player.stop();
            }
            if (player != null) {
                player.reset();
                player.release();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // hideActually is needed because the overridden hide() does nothing while mTimeout is 0.
        if (controller != null) {
            Log.i("OVC", "Hiding controller...");
            controller.hideActually();
        }

        finish();
    }

    /**
     * Back without the controller on screen closes the screen the same way as the controller's
     * back key.
     */
    @Override
    public void onBackPressed() {
        releaseAll();
    }

    private void toggleState() {
        recordInProgress = !recordInProgress;
        buttonRecord.setActivated(recordInProgress);
        actions.setVisibility(recordInProgress ? View.GONE : View.VISIBLE);
    }

    @Override public void onClick(final View v) {

        switch (v.getId()) {

            // When not recording, a tap starts a take only if none exists yet. When recording, a
            // tap stops the take and moves to review.
            case R.id.recordStart:

                if (!recordInProgress) {

                    if (output == null) {
                        toggleState();
                        startRecord();
                    }

                } else {
                    toggleState();
                    stopRecord();
                }

                break;

            // Retry flips the state to recording, and startRecord releases the review player and
            // deletes the old file first.
            case R.id.recordTryAgain:
                toggleState();
                startRecord();
                break;

            // The recorded path goes back to the caller as the "output" extra before releaseAll
            // closes the screen.
            case R.id.recordSubmit:

                final Intent intent = new Intent();
                intent.putExtra("output", output.getPath());
                setResult(RESULT_OK, intent);

                releaseAll();
                break;
        }
    }

    /*
     * Implementation of MediaPlayerControl for playing the record
     */

    @Override
    public void start() {
        // These methods pass the controller's requests straight to player, so they depend on
        // reviewRecord having created it.
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Buffering is reported as 0, and no audio session id is exposed.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

        // The controller is wired only after preparation, so its duration and position calls reach
        // a ready player. show is posted so it runs after this callback returns.
        controller.setMediaPlayer(this);
        controller.setAnchorView(findViewById(R.id.recordContainer));

        handler.post(new Runnable() {

            public void run() {
                controller.setEnabled(true);
                controller.show(0);
            }
        });
    }


    /**
     * Keeps the controller on screen: show always uses mTimeout, which is 0 by default, and hide
     * acts only when mTimeout is above 0. Closing it therefore takes hideActually.
     */
    public class FixedMediaController extends MediaController {

        public int mTimeout = 0;

        public FixedMediaController(Context context) {
            super(context);
        }

        public FixedMediaController(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FixedMediaController(Context context, boolean useFastForward) {
            super(context, useFastForward);
        }

        /**
         * Back key releases the player and recorder and closes the screen
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean res;

            // While the controller is showing it receives key events, so back is caught here to
            // release everything, instead of letting the superclass just hide the controller.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                releaseAll();
                res = true;
            } else {
                res = super.dispatchKeyEvent(event);
            }

            return res;
        }

        @Override
        public void show() {
            show(mTimeout);
        }

        @Override
        public void show(int timeout) {
            Log.i("OVC", "MediaController.show() called");
            // The timeout argument is ignored. For example, show(3000) still uses mTimeout, which
            // stays 0 unless changed, so the controller remains until hidden.
            super.show(mTimeout);
        }

        @Override
        public void hide() {
            if (mTimeout > 0) {
                super.hide();
            }
        }

        public void hideActually(){
            super.hide();
        }

    }
}
