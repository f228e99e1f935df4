/*
 * Shows one UploadEntry as a row: its name, formatted speed, a percentage, an animated progress
 * bar and a state label colored by state. onFinishInflate finds the children and resolves the
 * colors once. setEntry can then be called again for each update of the same entry.
 */
package by.soldalio.ideal.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.background.UploadEntry;

public class UploadItemView extends LinearLayout {
    private UploadEntry entry;
    private TextView name;
    private TextView speed;
    private TextView percent;
    private ProgressBar progress;
    private TextView state;

    /**
     * These are resolved once in onFinishInflate, so setEntry does not look up resources on every
     * refresh.
     */
    private int colorGreen;
    private int colorRed;
    private int colorGray;
    private int colorIdeal;

    public UploadItemView(Context context) {
        super(context);
    }

    public UploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UploadItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        name = (TextView) findViewById(R.id.upload_name);
        speed = (TextView) findViewById(R.id.upload_speed);
        percent = (TextView) findViewById(R.id.upload_percent);
        progress = (ProgressBar) findViewById(R.id.upload_progress);
        state = (TextView) findViewById(R.id.upload_status);

        colorGreen = Color.GREEN;
        colorRed = Color.RED;
        colorGray = Color.parseColor("#666666");
        // The uploading state uses this resource color; the other states use the fixed colors
        // above.
        colorIdeal = getContext().getResources().getColor(R.color.text_color_part_divider);
    }

    public void setEntry(UploadEntry entry) {
        this.entry = entry;

        name.setText(entry.getName());
        speed.setText(String.format(getContext().getString(R.string.upload_speed), entry.getSpeed()));
        // The raw progress value is shown with "%" appended.
        percent.setText(entry.getProgress() + "%");

        // With a single target value, the animator starts from the bar's current progress, so
        // repeated updates slide from the old value to the new one over 500 ms, slowing near the
        // end. The cast to int drops any fractional part for the bar only.
        ObjectAnimator anim = ObjectAnimator.ofInt(progress, "progress", (int) entry.getProgress());
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();

        // Each of the four states sets both the text and the color, so a refresh fully replaces
        // the previous state's look.
        switch (entry.getState()) {
            case AWAITING:
                state.setText(R.string.upload_awaiting);
                state.setTextColor(colorGray);
                break;
            case COMPLETED:
                state.setText(R.string.upload_completed);
                state.setTextColor(colorGreen);
                break;
            case FAILED:
                state.setText(R.string.upload_failed);
                state.setTextColor(colorRed);
                break;
            case UPLOADING:
                state.setText(R.string.upload_in_process);
                state.setTextColor(colorIdeal);
                break;
        }
    }
}
