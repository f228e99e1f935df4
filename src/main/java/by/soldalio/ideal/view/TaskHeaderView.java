/*
 * Header for a task that shows "# id name", an underlined, clickable counter of completed against
 * total stages, and the start date. Repeating task types also get a divider and a type label.
 * setModel fills every field once onFinishInflate has bound them. The counter view is exposed so
 * callers can attach a click handler or use it as an anchor.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.util.TimeUtil;

public class TaskHeaderView extends LinearLayout {

    /**
     * Kept only so that getModel can return the task last bound.
     */
    private Task model;

    private TextView nameTextView;
    private TextView counterTextView;
    private TextView dateTextView;
    private TextView dividerTextView;
    private TextView typeTextView;

    public TaskHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TaskHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView)findViewById(R.id.nameTextView);
        counterTextView = (TextView)findViewById(R.id.counterTextView);
        dateTextView = (TextView)findViewById(R.id.dateTextView);
        dividerTextView = (TextView)findViewById(R.id.dividerTextView);
        typeTextView = (TextView)findViewById(R.id.typeTextView);
    }

    public void setModel(Task model) {
        this.model = model;
        // For id 7 and name "Check", the title reads "# 7 Check".
        nameTextView.setText("# " + model.getId() + " " + model.getName());
        // The pattern's arguments are the completed stage count, then the total stage count; for
        // example 2 and 5 for a task with five stages, two of them done.
        String counterStr = String.format(getContext().getString(R.string.task_counter_pattern),
                model.getCompletedStagesCount(), model.getStages().size());
        // The underline tag is the only markup added, and it makes the counter look like a link.
        counterTextView.setText(Html.fromHtml("<u>" + counterStr + "</u>"));
        dateTextView.setText(String.format(getContext().getString(R.string.task_date_pattern),
                TimeUtil.toShortFormat(model.getStartDate())));
        // Every listed type sets the visibility of both the divider and the label, so a recycled
        // header never shows a label left over from an earlier task; a type missing from this
        // switch would leave both views as they were.
        switch (model.getType()) {
            // Plain and one-off tasks show no type, so the divider and the label are both hidden.
            case NORMAL:
                dividerTextView.setVisibility(GONE);
                typeTextView.setVisibility(GONE);
                break;
            // Each repeating schedule shows the divider together with its own label string.
            case EVERYDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_everyday);
                break;
            case EVENDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_evenday);
                break;
            case ODDDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_oddday);
                break;
            case WEEKEND:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_weekend);
                break;
            case WEEKDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_weekday);
                break;
            case MONDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_monday);
                break;
            case TUESDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_tuesday);
                break;
            case WEDNESDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_wednesday);
                break;
            case THURSDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_thursday);
                break;
            case FRIDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_friday);
                break;
            case SATURDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_saturday);
                break;
            case SUNDAY:
                dividerTextView.setVisibility(VISIBLE);
                typeTextView.setVisibility(VISIBLE);
                typeTextView.setText(R.string.task_type_sunday);
                break;
            case DISPOSABLE:
                dividerTextView.setVisibility(GONE);
                typeTextView.setVisibility(GONE);
                break;
        }
    }

    public Task getModel() {
        return model;
    }

    /**
     * The click handler goes only on the counter text, not on the whole header.
     */
    public void setCounterOnClickListener(OnClickListener onClickListener) {
        counterTextView.setOnClickListener(onClickListener);
    }


    /**
     * Returned as a plain View, which makes it usable as the anchor for TaskCounterPopup.show,
     * which places the popup just below its anchor.
     */
    public View getCounterView() {
        return counterTextView;
    }

}
