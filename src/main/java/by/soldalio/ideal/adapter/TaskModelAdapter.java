/*
 * List adapter for tasks that relies on the shared base adapter, supplying only the task row
 * layout.
 */
package by.soldalio.ideal.adapter;

import android.content.Context;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Task;

import java.util.List;

public class TaskModelAdapter extends AdjustableModelAdapter<Task> {

    public TaskModelAdapter(Context context, List<Task> objects) {
        super(context, objects, R.layout.fragment_item_task);
    }

}
