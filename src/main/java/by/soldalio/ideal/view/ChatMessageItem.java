/*
 * Renders one chat message as author, text and timestamp, and picks the time format and bubble
 * background from the message. Messages dated today on the device calendar show only the time.
 * Older or future-dated messages also show the full date.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChatMessageItem extends RelativeLayout implements AdjustableModelView<ChatMessage> {
    /**
     * These formatters are shared by all items, and SimpleDateFormat is not thread-safe, so
     * binding must stay on one thread such as the UI thread.
     */
    private static final SimpleDateFormat SHORT_FORMATTER = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat FULL_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ChatMessage model;
    private TextView messageTextView;
    private TextView timeTextView;
    private TextView authorTextView;
    private View backgroundLayout;

    public ChatMessageItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatMessageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        authorTextView = (TextView) findViewById(R.id.authorTextView);
        messageTextView = (TextView) findViewById(R.id.messageTextView);
        timeTextView = (TextView) findViewById(R.id.messageTimeTextView);
        backgroundLayout = findViewById(R.id.backgroundLayout);
    }

    @Override
    public void setModel(ChatMessage model) {
        this.model = model;
        boolean todayMessage = false;
        Calendar today = Calendar.getInstance();
        Calendar messageTime = Calendar.getInstance();
        // The model and its date must be non-null, since both are read here without checks.
        messageTime.setTime(model.getDate());
        // Same-day means equal day, month and year: a message at 23:59 yesterday gets the full
        // format, one at 00:01 today the short one.
        if (today.get(Calendar.DAY_OF_MONTH) == messageTime.get(Calendar.DAY_OF_MONTH) &&
                today.get(Calendar.MONTH) == messageTime.get(Calendar.MONTH) &&
                today.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR))
            todayMessage = true;
        messageTextView.setText(model.getMessage());
        authorTextView.setText(model.getAuthor());
        timeTextView.setText(todayMessage ? SHORT_FORMATTER.format(model.getDate()) : FULL_FORMATTER.format(model.getDate()));
        // The author is compared with a fixed one-letter string, ignoring case. A match selects
        // the outgoing background and anything else the incoming one. A null author throws here.
        setBackgroundResource(model.getAuthor().equalsIgnoreCase("Я") ? R.drawable.message_background_out : R.drawable.message_background_in);
    }

    @Override
    public ChatMessage getModel() {
        return model;
    }
}
