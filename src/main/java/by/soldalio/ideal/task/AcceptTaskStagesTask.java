/*
 * Marks every stage of a task as accepted, first on the server and then locally. doInBackground
 * builds one status-change entry per stage and sends them all in a single request. Only if that
 * request returns without an exception does it set the task and each stage to TASK_ACCEPTED and
 * save them, so a failed request leaves local data unchanged. The battery level is read once in
 * the constructor and shared by all entries, and the outcome reaches the handler through onFinish
 * or onError.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.R;
import by.soldalio.ideal.exception.ServerResonseException;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.net.ChangeStageStatusEntry;
import by.soldalio.ideal.service.db.StageService;
import by.soldalio.ideal.service.net.TaskService;

import java.util.ArrayList;
import java.util.List;

public class AcceptTaskStagesTask extends BaseServerTask<Task, Void, Void> {

    private OnCallbackHandler onCallbackHandler;
    /**
     * Percent charge read when the task is created, so every entry in one run carries the same
     * value.
     */
    private int batteryLevel = 0;

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onFinish();
    }

    public AcceptTaskStagesTask(Context context, OnCallbackHandler onCallbackHandler) {
        super(context);
        this.onCallbackHandler = onCallbackHandler;
        this.batteryLevel = getBatteryLevel(context);
    }

    @Override
    protected Void doInBackground(Task... params) {
        TaskService service = new TaskService(context);

        Task task = params[0];

        // Sized to the stage count, since exactly one entry is added per stage.
        List<ChangeStageStatusEntry> entrys = new ArrayList<ChangeStageStatusEntry>(task.getStages().size());

        for (Stage stage : task.getStages()) {
            ChangeStageStatusEntry entry = new ChangeStageStatusEntry();

            entry.setBatterylevel(batteryLevel);
            // Gives each entry its own consecutive id plus the current position and timestamp.
            fillEntryMetadata(entry);
            entry.setStageId(stage.getId());
            entry.setStateId(Task.Status.TASK_ACCEPTED.name());

            entrys.add(entry);
        }

        by.soldalio.ideal.service.db.TaskService taskService = new by.soldalio.ideal.service.db.TaskService(context);
        StageService stageService = new StageService(context);

        try {
            service.updateTaskStages(entrys);

            task.setStatus(Task.Status.TASK_ACCEPTED);

            taskService.saveModel(task);

            for (Stage stage : task.getStages()) {
                stage.setStatus(Task.Status.TASK_ACCEPTED);

                stageService.saveModel(stage);
            }
        } catch (ServerResonseException se) {
            e = se;
        } catch (Exception e) {
            this.e = new Exception(context.getString(R.string.task_datil_dialog_fail));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (!isCancelled() && onCallbackHandler != null) {
            if (e == null) {
                onCallbackHandler.onFinish();
            } else {
                onCallbackHandler.onError(e);
            }
        }
    }
}
