/*
 * Shows a document's name, its date, and a marker that stays visible until the document is
 * recorded as viewed. The date is shown alone when its short time text is 00:00. Otherwise the
 * date and time are filled into a string resource pattern.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Document;
import by.soldalio.ideal.service.db.ViewedEntityService;
import by.soldalio.ideal.util.TimeUtil;

public class DocumentItemView extends LinearLayout implements AdjustableModelView<Document> {
    private TextView nameTextView;
    private TextView viewedTextView;
    private Document model;
    private TextView dateTextView;
    private static final String EMPTY_TIME = "00:00";

    public DocumentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DocumentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        viewedTextView = (TextView) findViewById(R.id.viewedTextView);
        dateTextView = (TextView) findViewById(R.id.dateTextView);
    }

    @Override
    public void setModel(Document model) {
        this.model = model;
        nameTextView.setText(model.getName());

        // For example, a date whose time formats as 00:00 shows just the date, while 09:30 shows
        // the date and time through the pattern.
        if (TimeUtil.toShortTimeFormat(model.getDate()).equals(EMPTY_TIME))
            dateTextView.setText(TimeUtil.toShortFormat(model.getDate()));
        else
            dateTextView.setText(String.format(getResources().getString(R.string.documentations_date), TimeUtil.toShortFormat(model.getDate()), TimeUtil.toShortTimeFormat(model.getDate())));

        // A new service is created on every bind to look up the viewed state, and the Settings
        // singleton is restored from the context before that check.
        ViewedEntityService viewedEntityService = new ViewedEntityService(getContext());
        Settings.getInstance().restore(getContext());

        boolean isViewed = viewedEntityService.isViewed(model);
        if (isViewed) {
            // INVISIBLE rather than GONE keeps the marker's space, so viewed and unviewed rows
            // keep the same layout.
            viewedTextView.setVisibility(View.INVISIBLE);
        } else {
            viewedTextView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public Document getModel() {
        return model;
    }
}
