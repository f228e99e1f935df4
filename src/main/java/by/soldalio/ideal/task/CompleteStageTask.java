/*
 * Closes a stage by sending its report together with a status change to TASK_CLOSED in one call.
 * It then saves the stage as closed and, once all of the task's stages are completed, closes the
 * task with the current time. Files recorded as sent are saved last. Errors are reported the same
 * way as in ChangeStageTask.
 */
package by.soldalio.ideal.task;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import by.soldalio.ideal.R;
import by.soldalio.ideal.exception.ServerResonseException;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.net.AddReportDataEntry;
import by.soldalio.ideal.model.net.ChangeStageStatusEntry;
import by.soldalio.ideal.service.db.StageService;
import by.soldalio.ideal.service.net.TaskService;

import java.util.Calendar;

public class CompleteStageTask extends ChangeStageTask
{
    private OnCallbackHandler callbackHandler;
    /**
     * Battery percent, read at construction and put into the status entry.
     */
    private int batteryLevel;

    public CompleteStageTask(Context context, OnCallbackHandler callbackHandler, Location location)
    {
        super(context, callbackHandler, location);

        this.callbackHandler = callbackHandler;
        this.batteryLevel = getBatteryLevel(context);
    }

    @Override
    protected Void doInBackground(Stage... params)
    {
        TaskService service = new TaskService(context);
        StageService stageService = new StageService(context);

        // Re-reads the stage from the local database by id, so the report uses the stored answers
        // rather than the object passed in.
        Stage stage = stageService.getModel(params[0].getId());

        try
        {
            AddReportDataEntry addReportEntry = createAddReportDataEntry(stage);
            // CREATE here, whereas ChangeStageTask sends UPDATE for the same kind of entry.
            addReportEntry.setRequestType(AddReportDataEntry.RequestType.CREATE);
            ChangeStageStatusEntry changeStateEntry = createChangeStateEntry(stage);

            service.completeTaskStage(addReportEntry, changeStateEntry);

            stage.setStatus(Task.Status.TASK_CLOSED);
            stageService.saveModel(stage);

            by.soldalio.ideal.service.db.TaskService taskService = new by.soldalio.ideal.service.db.TaskService(context);
            // The task is loaded from the database after the stage has been saved as closed.
            Task task = taskService.getModel(stage.getTask().getId());

            // The task closes only when its stage count equals its completed count; e.g. 3 stages
            // with 3 completed closes it, while 3 with 2 completed leaves it open.
            if (task.getStages().size() == task.getCompletedStagesCount())
            {
                Calendar closeDate = Calendar.getInstance();
                task.setCloseDate(closeDate.getTime());
                task.setStatus(Task.Status.TASK_CLOSED);

                taskService.saveModel(task);
            }

            saveSendedValues();
        }
        catch (ServerResonseException se)
        {
            e = se;
        }
        catch (Exception e)
        {
            this.e = new Exception(context.getString(R.string.task_datil_dialog_complete_stage_fail));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        // Relies on ChangeStageTask's handling, which notifies the same handler given to the
        // constructor.
        super.onPostExecute(result);
    }

    protected ChangeStageStatusEntry createChangeStateEntry(Stage stage)
    {
        ChangeStageStatusEntry changeStateEntry = new ChangeStageStatusEntry();

        changeStateEntry.setBatterylevel(batteryLevel);
        fillEntryMetadata(changeStateEntry);
        changeStateEntry.setStageId(stage.getId());
        changeStateEntry.setStateId(Task.Status.TASK_CLOSED.name());

        //Достаем признак фикс или сеть
        if (location.getLatitude() != 0 && location.getLongitude() != 0)
        {
            // Reached only when both coordinates are non-zero; the flag stays "0" unless the
            // position came from the network provider, which gives "1".
            String approx = "0";

            if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
            {
                approx = "1";
            }

            changeStateEntry.setApprox(approx);
        }

        return changeStateEntry;
    }
}
