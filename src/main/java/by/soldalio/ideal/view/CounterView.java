/*
 * A text view that shows elapsed seconds as mm:ss, driven by a runnable that reposts itself on a
 * handler about once a second. start resets the count and begins the chain, stop removes the
 * pending tick, and clear resets the count and text.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class CounterView extends TextView {
    private int length = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so ticks run
     * on that thread.
     */
    private Handler handler = new Handler();
    private Runnable counter = new Runnable() {
        @Override
        public void run() {
            // The first tick runs right after start and shows 00:00, so the text lags the count by
            // one: after about a second it shows 00:01.
            setValue(length++);
            handler.postDelayed(this, 1000);
        }
    };

    public CounterView(Context context) {
        super(context);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CounterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * clear() runs first, so every start counts again from zero, and a tick already pending is
     * dropped, so only one chain runs.
     */
    public void start() {
        clear();
        handler.removeCallbacks(counter);
        handler.post(counter);
    }

    public void stop() {
        handler.removeCallbacks(counter);
    }

    public void clear() {
        length = 0;
        setText("00:00");
    }

    private void setValue(int time) {
        // For example, 3725 s gives hour 1, leaving 125, then min 2 and sec 5, so the text is
        // 02:05 and the hour does not appear.
        int hour = time / 3600;
        time -= hour * 3600;
        int min = time / 60;
        time -= min * 60;
        int sec = time;
        setText(getStringComponent(min) + ":" + getStringComponent(sec));
    }

    private String getStringComponent(int component) {
        String out = String.valueOf(component);
        // Only single digits are padded: 7 becomes 07, while 42 stays as it is.
        if (out.length() < 2)
            out = "0" + out;
        return out;
    }
}
