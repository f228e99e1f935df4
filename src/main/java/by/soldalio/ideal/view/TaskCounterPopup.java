/*
 * Popup list of task stages shown under an anchor view; tapping a row reports its stage and id to
 * one listener and then closes the popup. Rows are added with addItem into a table inflated once
 * in the constructor, so all addItem calls should come before show.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Stage;

public class TaskCounterPopup {

    private PopupWindow popupWindow;
    private TableLayout rootView;
    private OnPopupItemClickListener onPopupItemClickListener;
    private Context context;

    public TaskCounterPopup(Context context) {
        popupWindow = new PopupWindow(context);
        rootView = (TableLayout) View.inflate(context, R.layout.fragment_popup_task_counter, null);
        this.context = context;
    }

    /**
     * itemId is handed back unchanged to the click listener; active is passed to the row view for
     * its display.
     */
    public void addItem(final Stage stage, final int itemId, final boolean active) {
        ItemPopupTaskCounterView itemView = (ItemPopupTaskCounterView) View.inflate(context,
                R.layout.fragment_item_popup_task_counter, null);
        itemView.setModel(stage, active);
        rootView.addView(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must have been called before any row is tapped, because
                // the listener is used without a null check.
                onPopupItemClickListener.onItemClick(stage, itemId);
                popupWindow.dismiss();
            }
        });
    }

    public void show(View v) {
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(rootView);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        v.getLocationInWindow(location);
        rootView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // An anchor at window position (10, 200) with height 48 puts the popup's top-left corner
        // at (10, 248), directly below the anchor's left edge.
        int x_pos = location[0];
        int y_pos = location[1] + v.getHeight();
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, x_pos, y_pos);
    }

    public void setOnItemClickListener(OnPopupItemClickListener onPopupItemClickListener) {
        this.onPopupItemClickListener = onPopupItemClickListener;
    }

    public interface OnPopupItemClickListener {
        void onItemClick(Stage stage, int itemId);
    }
}
