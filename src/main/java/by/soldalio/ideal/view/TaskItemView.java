/*
 * Shows one Task as a list row. onFinishInflate looks up the child TextViews once, and setModel
 * then fills them, so inflation must finish before the first setModel call. The row shows the id
 * and name, the completed and total stage counts, and the short start date. A type label with its
 * divider appears only for recurring task types. A status label is tinted by the task's local
 * status.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.util.TimeUtil;

public class TaskItemView extends LinearLayout implements AdjustableModelView<Task> {

    private TextView nameTextView;
    private TextView counterTextView;
    private TextView dateTextView;
    private TextView typeTextView;
    /**
     * The divider is always shown or hidden together with typeTextView, so the type label never
     * appears without its separator.
     */
    private TextView dividerTextView;
    private TextView statusTextView;
    /**
     * Holds the last Task passed to setModel; getModel returns it unchanged, and it is null until
     * the first call.
     */
    private Task model;

    public TaskItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup runs once after inflation; setModel dereferences these fields directly and
        // relies on them being set here.
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        counterTextView = (TextView) findViewById(R.id.counterTextView);
        dateTextView = (TextView) findViewById(R.id.dateTextView);
        dividerTextView = (TextView) findViewById(R.id.dividerTextView);
        typeTextView = (TextView) findViewById(R.id.typeTextView);
        statusTextView = (TextView) findViewById(R.id.statusTextView);
    }

    @Override
    public void setModel(Task model) {
        this.model = model;
        // For example, id 7 and name "Buy milk" give "# 7 Buy milk".
        nameTextView.setText("# " + model.getId() + " " + model.getName());
        // The resource pattern gets the completed stage count first and the total stage count
        // second, e.g. 2 and 5 for a task with two of five stages done.
        counterTextView.setText(String.format(getContext().getString(R.string.task_counter_pattern),
                model.getCompletedStagesCount(), model.getStages().size()));
        // TimeUtil shortens the start date before the date pattern wraps it.
        dateTextView.setText(String.format(getContext().getString(R.string.task_date_pattern),
                TimeUtil.toShortFormat(model.getStartDate())));

        // DISPOSABLE and NORMAL hide the type label and divider; each other type shows both and
        // sets its own label. Every branch sets both visibilities, because setModel can run many
        // times on the same view and must not keep the previous task's state.
        switch (model.getType()) {
            case DISPOSABLE:
                dividerTextView.setVisibility(View.GONE);
                typeTextView.setVisibility(View.GONE);
                break;
            case EVERYDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_everyday);
                break;
            case EVENDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_evenday);
                break;
            case ODDDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_oddday);
                break;
            case WEEKEND:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_weekend);
                break;
            case WEEKDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_weekday);
                break;
            case MONDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_monday);
                break;
            case TUESDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_tuesday);
                break;
            case WEDNESDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_wednesday);
                break;
            case THURSDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_thursday);
                break;
            case FRIDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_friday);
                break;
            case SATURDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_saturday);
                break;
            case SUNDAY:
                dividerTextView.setVisibility(View.VISIBLE);
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText(R.string.task_type_sunday);
                break;
            case NORMAL:
                dividerTextView.setVisibility(View.GONE);
                typeTextView.setVisibility(View.GONE);
                break;
        }

        // Both hold resource IDs, a string and a color, chosen from the local status below.
        int text = 0;
        int color = 0;
        switch (model.getLocalStatus()) {
            case COMPLETED:
                text = R.string.task_state_completed;
                color = R.color.background_task_label_completed;
                break;
            case LATE:
                text = R.string.task_state_late;
                color = R.color.background_task_label_late;
                break;
            case IN_PROCESS:
                text = R.string.task_state_in_process;
                color = R.color.background_task_label_in_process;
                break;
            case NEW:
                text = R.string.task_state_new;
                color = R.color.background_task_label_new;
                break;
        }
        statusTextView.setText(text);
        // SRC_IN replaces the background drawable's colors with the status color but keeps its
        // alpha, so the label's shape stays and only its fill changes.
        statusTextView.getBackground().setColorFilter(
                getContext().getResources().getColor(color), PorterDuff.Mode.SRC_IN
        );
    }

    @Override
    public Task getModel() {
        return model;
    }

}
