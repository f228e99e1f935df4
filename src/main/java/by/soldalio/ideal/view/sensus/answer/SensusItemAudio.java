/*
 * Audio answer row with two click modes. With no recording, a click creates a new wav file and
 * opens AudioRecordActivity for a result, and the recorded path comes back through onDataReceived.
 * With a recording, a click shows a popup to listen to it or delete it. The answer keeps the path
 * as its attached file and a name form of it as its value. setModel, clear and setAnswer switch
 * the row's click listener between the two modes, and the hosting context must be a
 * SensusActivity, which is told the view awaiting the recorder's data.
 */
package by.soldalio.ideal.view.sensus.answer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.activity.AudioRecordActivity;
import by.soldalio.ideal.activity.SensusActivity;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.fragment.StageFragment.OnAudioActionListener;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.service.db.SendedValueService;
import by.soldalio.ideal.util.PathUtil;
import by.soldalio.ideal.view.AudioItemView;
import by.soldalio.ideal.view.DataListenerView;

import java.io.File;
import java.util.List;

public class SensusItemAudio extends SensusItemAnswerView implements OnClickListener, DataListenerView {

    public SensusItemAudio(Context context) {
        super(context);
    }

    public SensusItemAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemAudio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SensusItemAudio(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private ImageView audioPreviewImageView;

    /**
     * Path of the current recording, or null when none is attached. The popup listener captures
     * its own copy of the path when setModel runs.
     */
    private String model;
    /**
     * Path of the file handed to the recorder by the most recent addAudio call.
     */
    private String lastAudioPath;
    /**
     * Default actions. Listening reopens the recorder in play mode on the same path. Deleting
     * removes the file, then resets the row at once.
     */
    private OnAudioActionListener onAudioActionListener = new OnAudioActionListener() {

        @Override
        public void onShow(String audioPath) {
            Intent intent = new Intent(getContext(), AudioRecordActivity.class);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, audioPath);
            intent.putExtra("play_mode", true);
            getContext().startActivity(intent);
        }

        @Override
        public void onDelete(View view, String audioPath) {
            File file = new File(audioPath);
            file.delete();
            clear();

        }
    };
    private List<AudioItemView> items;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        audioPreviewImageView = (ImageView) findViewById(R.id.audioPreviewImageView);
    }

    /**
     * A null model leaves the row untouched, so the earlier click listener stays. A path replaces
     * the click listener with the popup one, so later clicks act on this recording.
     */
    public void setModel(final String model) {
        if (model != null) {
            this.model = model;
            setPreviewImage(model);
            final SendedValueService sendedValueService = new SendedValueService(getContext());
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu popup = new PopupMenu(getContext(), SensusItemAudio.this);
                    popup.getMenuInflater().inflate(R.menu.audio_popup_menu, popup.getMenu());
                    // Once SendedValueService marks the recording's name as sent, the menu item at
                    // index 1 of audio_popup_menu is hidden.
                    if (sendedValueService.isSended(PathUtil.getFileNameWithoutExtension(new File(model)))) {
                        popup.getMenu().getItem(1).setVisible(false);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            boolean result;
                            // With no listener, the click is reported unhandled. Any other item id
                            // is still reported handled once a listener exists.
                            if (onAudioActionListener == null) {
                                result = false;
                            } else {
                                switch (item.getItemId()) {
                                    case R.id.audio_popup_menu_delete:
                                        onAudioActionListener.onDelete(SensusItemAudio.this, model);
                                        break;
                                    case R.id.audio_popup_menu_listen:
                                        onAudioActionListener.onShow(model);
                                        break;
                                }
                                result = true;
                            }
                            return result;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    private void setPreviewImage(String model) {

        try {
            audioPreviewImageView.setImageResource(R.drawable.record_icon);
        } catch (Exception ex) {
            audioPreviewImageView.setImageResource(R.drawable.media_choser);
        }
    }

    public OnAudioActionListener getOnAudioActionListener() {
        return onAudioActionListener;
    }

    public void setOnAudioActionListener(OnAudioActionListener onAudioActionListener) {
        this.onAudioActionListener = onAudioActionListener;
    }

    @Override
    public void setAnswer(SensusAnswer answer) {
        super.setAnswer(answer);
        // A non-null value switches the row to popup mode. Without one, a click on the row starts
        // a new recording.
        if (answer.getValue() != null) {
            setModel(answer.getValue());
            setOnAudioActionListener(onAudioActionListener);
        } else {
            setOnClickListener(this);
        }
    }

    /**
     * If no new wav file can be created, nothing happens. The context must be a SensusActivity,
     * and it is told which view should receive the recorder's result.
     */
    private void addAudio(DataListenerView view) {
        File f;
        try {
            // Creating the target file first gives the recorder a fixed path to write to through
            // EXTRA_OUTPUT.
            f = PathUtil.createNewFile(getContext(), "wav");
        } catch (Exception ex) {
            return;
        }
        ((SensusActivity) getContext()).setViewAwaitingData(view);

        lastAudioPath = f.getAbsolutePath();
        // Started for a result, so the recorded path can return later through onDataReceived on
        // the view registered above.
        Intent takeAudioIntent = new Intent(getContext(), AudioRecordActivity.class);
        takeAudioIntent.putExtra(MediaStore.EXTRA_OUTPUT, lastAudioPath);
        ((Activity) getContext()).startActivityForResult(takeAudioIntent, StageFragment.ACTION_TAKE_AUDIO_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        // This listener is only registered on the row itself in setAnswer and clear, so v is this
        // row and the cast to DataListenerView holds.
        addAudio((DataListenerView) v);
    }

    @Override
    public void onDataReceived(Intent data) {
        // EXTRA_OUTPUT carries the recorded file's path. It becomes both the popup's model and the
        // attached file, while the value gets the same name form that setModel checks against
        // SendedValueService.
        String  model = data.getStringExtra(MediaStore.EXTRA_OUTPUT);
        setModel(model);
        answer.setAttachedFile(model);
        answer.setValue(PathUtil.getFileNameWithoutExtension(new File(model)));
        setOnAudioActionListener(onAudioActionListener);
    }

    /**
     * Puts the row back in record mode: the icon changes, value and attached file are cleared, and
     * clicks start a new recording again. The file on disk is left alone; onDelete removes it
     * before calling this.
     */
    public void clear() {
        model = null;
        audioPreviewImageView.setImageResource(R.drawable.record_icon_record);
        answer.setValue(null);
        answer.setAttachedFile(null);
        setOnClickListener(this);
    }
}
