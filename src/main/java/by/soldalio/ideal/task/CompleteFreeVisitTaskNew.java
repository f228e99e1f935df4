/*
 * Submits a free-visit stage as a free-visit report built by createAddFreeVisitDataEntry. Only if
 * the request returns without throwing is the stage marked TASK_DELETED locally and saved. Server
 * errors reach onError unchanged, and other errors arrive as a generic localized message.
 */
package by.soldalio.ideal.task;

import android.content.Context;
import android.location.Location;

import by.soldalio.ideal.R;
import by.soldalio.ideal.exception.ServerResonseException;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.net.AddFreeVisitDataEntry;
import by.soldalio.ideal.service.db.StageService;
import by.soldalio.ideal.service.net.TaskService;

public class CompleteFreeVisitTaskNew extends ChangeStageTask {

    /**
     * Kept here as well because the parent's handler field is private.
     */
    private OnCallbackHandler callbackHandler;
    private boolean fixed;

    public CompleteFreeVisitTaskNew(Context context, OnCallbackHandler callbackHandler, Location location) {
        super(context, callbackHandler, location);

        this.callbackHandler = callbackHandler;
    }

    @Override
    protected Void doInBackground(Stage... params) {
        TaskService service = new TaskService(context);
        StageService stageService = new StageService(context);

        Stage stage = params[0];

        try {
            AddFreeVisitDataEntry addReportEntry = createAddFreeVisitDataEntry(stage);

            service.completeFreeVisit(addReportEntry);

            // The local status change happens only after the server has accepted the report.
            stage.setStatus(Task.Status.TASK_DELETED);
            stageService.saveModel(stage);
        } catch (ServerResonseException se) {
            e = se;
        } catch (Exception e) {
            this.e = new Exception(context.getString(R.string.task_datil_dialog_complete_stage_fail));
        }

        return null;
    }



    @Override
    protected void onPostExecute(Void result) {

        // Calls the handler directly without the parent's checks, so a handler must be supplied.
        if (e == null) {
            callbackHandler.onFinish();
        } else {
            callbackHandler.onError(e);
        }

    }
}
