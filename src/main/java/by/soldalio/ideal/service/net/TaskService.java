/*
 * Sends task stage changes, stage reports and free-visit reports to the server. Each public method
 * builds an authenticated envelope and posts it, with the entry's attached files where it has any.
 * It then parses the reply and raises ServerResonseException for a failing state that matches the
 * entry's id. saveEntrys chooses which parts of a response are stored.
 */
package by.soldalio.ideal.service.net;

import android.content.Context;

import by.soldalio.ideal.model.net.AddFreeVisitDataEntry;
import by.soldalio.ideal.model.net.AddReportDataEntry;
import by.soldalio.ideal.model.net.ChangeStageStatusEntry;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Document;

public class TaskService extends DataService {

    public TaskService(Context context) {
        super(context);
    }

    /**
     * Stores organizations first, then tasks, then goods; the false flag is passed through to
     * saveTasks.
     */
    @Override
    protected void saveEntrys(Document document) throws Exception {
        saveOrganizations(document);
        saveTasks(document, false);
        saveGoods(document);
    }

    /**
     * All changes go in one request. The single reply is then checked once per entry id, so the
     * first failing entry, or a failing entry 0, aborts the loop.
     */
    public void updateTaskStages(List<ChangeStageStatusEntry> changeStageStatusEntries) throws Exception {
        ChangeStageStatusEntry[] entrys = new ChangeStageStatusEntry[changeStageStatusEntries.size()];
        changeStageStatusEntries.toArray(entrys);

        InputStream response = executeQuery(createData(entrys));

        Document document = createResponseDocument(response);

        for (ChangeStageStatusEntry stageStatusEntry : changeStageStatusEntries) {
            handleErrors(stageStatusEntry.getEntryId(), document);
        }
    }


    /**
     * Sends two requests in sequence: first the report with its files, then the status change. If
     * the report's entry fails, handleErrors throws and the status change is never sent.
     */
    public void completeTaskStage(AddReportDataEntry addReportDataEntry, ChangeStageStatusEntry changeStageStatusEntry) throws Exception {
        InputStream response = executeQuery(createData(addReportDataEntry), addReportDataEntry.getAttachFiles());
        Document document = createResponseDocument(response);

        handleErrors(addReportDataEntry.getEntryId(), document);

        response = executeQuery(createData(changeStageStatusEntry));
        document = createResponseDocument(response);

        handleErrors(changeStageStatusEntry.getEntryId(), document);
    }

    public void updateTaskStage(AddReportDataEntry addReportDataEntry) throws Exception {
        InputStream response = executeQuery(createData(addReportDataEntry), addReportDataEntry.getAttachFiles());
        Document document = createResponseDocument(response);

        handleErrors(addReportDataEntry.getEntryId(), document);
    }

    public void completeFreeVisit(AddFreeVisitDataEntry addFreeVisitDataEntry) throws Exception {
        InputStream response = executeQuery(createData(addFreeVisitDataEntry), addFreeVisitDataEntry.getAttachFiles());
        Document document = createResponseDocument(response);

        handleErrors(addFreeVisitDataEntry.getEntryId(), document);
    }
}
