package by.soldalio.ideal.task;

import android.content.Context;
import android.location.Location;

import by.soldalio.ideal.R;
import by.soldalio.ideal.exception.ServerResonseException;
import by.soldalio.ideal.model.ScannedGood;
import by.soldalio.ideal.model.converter.ScannedGoodsConverter;
import by.soldalio.ideal.model.dao.SendedValue;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.net.AddFreeVisitDataEntry;
import by.soldalio.ideal.model.net.AddReportDataEntry;
import by.soldalio.ideal.model.net.Anketa;
import by.soldalio.ideal.model.net.Entry;
import by.soldalio.ideal.model.net.FreeAnketa;
import by.soldalio.ideal.service.db.SendedValueService;
import by.soldalio.ideal.service.net.TaskService;
import by.soldalio.ideal.util.JSONUtil;
import by.soldalio.ideal.util.PathUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class ChangeStageTask extends BaseServerTask<Stage, Void, Void> {

    private OnCallbackHandler callbackHandler;
    /**
     * Position stamped into every entry this task builds; it must not be null, because
     * fillEntryMetadata reads it directly.
     */
    protected Location location;
    /**
     * Records of files queued by createFileUploadDataEntry; saveSendedValues persists them only
     * after a request has succeeded.
     */
    protected List<SendedValue> sendedValues;
    protected SendedValueService sendedValueService;

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onFinish();
    }

    public ChangeStageTask(Context context, OnCallbackHandler callbackHandler, Location location) {
        super(context);

        this.callbackHandler = callbackHandler;
        this.location = location;

        this.sendedValues = new LinkedList<>();
        this.sendedValueService = new SendedValueService(context);
    }

    @Override
    protected Void doInBackground(Stage... params) {
        TaskService service = new TaskService(context);

        Stage stage = params[0];

        try {
            AddReportDataEntry addReportEntry = createAddReportDataEntry(stage);
            addReportEntry.setRequestType(AddReportDataEntry.RequestType.UPDATE);

            // saveSendedValues runs only after this call returns, so a failed upload is never
            // recorded as sent.
            service.updateTaskStage(addReportEntry);

            saveSendedValues();
        } catch (ServerResonseException se) {
            e = se;
        } catch (Exception e) {
            // Any other failure is replaced with a generic localized message; this.e is needed
            // because the catch parameter shadows the field.
            this.e = new Exception(context.getString(R.string.task_datil_dialog_update_stage_fail));
        }

        return null;
    }

    protected void saveSendedValues() {
        for (SendedValue sendedValue : sendedValues) {
            sendedValueService.saveModel(sendedValue);
        }
    }

    /**
     * Builds an entry that attaches only the media files not yet recorded as sent for this stage
     * and question. Each file is identified by its name without extension. A new file is attached,
     * listed in the report under that name and queued in sendedValues, while a file already sent
     * is skipped. Example: a PHOTO value holding two paths, one of them already sent, yields one
     * attachment and one report item.
     */
    public AddReportDataEntry createFileUploadDataEntry(Stage stage) throws Exception {
        AddReportDataEntry addReportEntry = new AddReportDataEntry();

        fillEntryMetadata(addReportEntry);

        List<Anketa> report = new ArrayList<Anketa>(stage.getReport().size());

        for (by.soldalio.ideal.model.dao.Anketa anketa : stage.getReport()) {
            String val = null;

            switch (anketa.getAnswerType()) {
                case PHOTO:
                case VIDEO:
                case AUDIO: {
                    // The answer value holds a JSON array of local file paths.
                    JSONArray arr = JSONUtil.toArray(anketa.getValue());

                    for (int i = 0; i < arr.length(); i++) {
                        Anketa fileAnketa = new Anketa();

                        fileAnketa.setAnketaId(anketa.getId());

                        File mediaFile = new File(arr.getString(i));
                        String value = PathUtil.getFileNameWithoutExtension(mediaFile);

                        // Duplicates are checked by stage id, question id and bare file name.
                        if (!sendedValueService.isSended(stage.getId(), anketa.getId(), value)) {
                            addReportEntry.addAttachFile(mediaFile);

                            SendedValue sendedValue = new SendedValue();
                            sendedValue.setAnketaId(anketa.getId());
                            sendedValue.setSendedValues(value);
                            sendedValue.setStageId(stage.getId());

                            sendedValues.add(sendedValue);

                            fileAnketa.setValue(value);

                            report.add(fileAnketa);
                        }
                    }
                    break;
                }
            }

            if (val != null && !val.isEmpty()) {
                Anketa anketaEntry = new Anketa();
                anketaEntry.setAnketaId(anketa.getId());
                anketaEntry.setValue(val);

                report.add(anketaEntry);
            }
        }

        addReportEntry.setReport(report);
        addReportEntry.setStageId(stage.getId());

        return addReportEntry;
    }


    protected AddReportDataEntry createAddReportDataEntry(Stage stage) throws Exception {
        AddReportDataEntry addReportEntry = new AddReportDataEntry();

        fillEntryMetadata(addReportEntry);

        List<Anketa> report = new ArrayList<Anketa>(stage.getReport().size());

        for (by.soldalio.ideal.model.dao.Anketa anketa : stage.getReport()) {
            String val = null;

            switch (anketa.getAnswerType()) {
                case PHOTO:
                case VIDEO:
                case AUDIO: {
                    JSONArray arr = JSONUtil.toArray(anketa.getValue());

                    for (int i = 0; i < arr.length(); i++) {
                        Anketa fileAnketa = new Anketa();

                        fileAnketa.setAnketaId(anketa.getId());

                        String file = new File(arr.getString(i)).getName();

                        fileAnketa.setValue("link://" + file);

                        report.add(fileAnketa);
                    }
                    // continue skips the shared add-item step, since the items were already added
                    // one per file.
                    continue;
                }
                case GOODS: {
                    File goodsFile = createGoodsFile(anketa);

                    if (goodsFile != null) {
                        addReportEntry.addAttachFile(goodsFile);

                        // The report item refers to the attached file by its name without
                        // extension.
                        val = PathUtil.getFileNameWithoutExtension(goodsFile);

                        break;
                    } else {
                        continue;
                    }
                }
                case REPORT: {
                    File reportFile = createReportFile(anketa);

                    if (reportFile != null) {
                        addReportEntry.addAttachFile(reportFile);

                        val = PathUtil.getFileNameWithoutExtension(reportFile);

                        break;
                    } else {
                        continue;
                    }
                }
                default: {
                    val = anketa.getValue();

                    break;
                }
            }

            // Shared step for goods, report and plain answers; an empty string counts as no
            // answer.
            if (val != null && !val.isEmpty()) {
                Anketa anketaEntry = new Anketa();
                anketaEntry.setAnketaId(anketa.getId());
                anketaEntry.setValue(val);

                report.add(anketaEntry);
            }
        }

        addReportEntry.setReport(report);
        addReportEntry.setStageId(stage.getId());

        return addReportEntry;
    }

    /**
     * Works like createAddReportDataEntry, but for a free visit: each item is keyed by the answer
     * type name instead of the question id, and the request type is set to 1. MARK values are sent
     * as is, the same as in the default case.
     */
    protected AddFreeVisitDataEntry createAddFreeVisitDataEntry(Stage stage) throws Exception {
        AddFreeVisitDataEntry addReportEntry = new AddFreeVisitDataEntry();

        fillEntryMetadata(addReportEntry);

        addReportEntry.setRequestType(1);

        List<FreeAnketa> report = new ArrayList<FreeAnketa>(stage.getReport().size());

        for (by.soldalio.ideal.model.dao.Anketa anketa : stage.getReport()) {
            String val = null;

            switch (anketa.getAnswerType()) {
                case PHOTO:
                case VIDEO:
                case AUDIO: {
                    JSONArray arr = JSONUtil.toArray(anketa.getValue());

                    for (int i = 0; i < arr.length(); i++) {
                        FreeAnketa fileAnketa = new FreeAnketa();

                        fileAnketa.setAnketaId(anketa.getAnswerType().toString());

                        String file = new File(arr.getString(i)).getName();

                        fileAnketa.setValue("link://" + file);

                        report.add(fileAnketa);
                    }
                    continue;
                }
                case GOODS: {
                    File goodsFile = createGoodsFile(anketa);

                    if (goodsFile != null) {
                        addReportEntry.addAttachFile(goodsFile);

                        val = PathUtil.getFileNameWithoutExtension(goodsFile);

                        break;
                    } else {
                        continue;
                    }
                }
                case REPORT: {
                    File reportFile = createReportFile(anketa);

                    if (reportFile != null) {
                        addReportEntry.addAttachFile(reportFile);

                        val = PathUtil.getFileNameWithoutExtension(reportFile);

                        break;
                    } else {
                        continue;
                    }
                }
                case MARK: {
                    val = anketa.getValue();

                    break;
                }
                default: {
                    val = anketa.getValue();

                    break;
                }
            }

            if (val != null && !val.isEmpty()) {
                FreeAnketa anketaEntry = new FreeAnketa();
                anketaEntry.setAnketaId(anketa.getAnswerType().toString());
                anketaEntry.setValue(val);

                report.add(anketaEntry);
            }
        }

        addReportEntry.setReport(report);
        addReportEntry.setStageId(stage.getId());

        return addReportEntry;
    }

    /**
     * Writes the scanned goods to a CSV file, one "id;count;" line per good; e.g. id 12 with count
     * 3 gives "12;3;". Returns null when the list is empty, which makes the callers skip the
     * answer.
     */
    private File createGoodsFile(by.soldalio.ideal.model.dao.Anketa anketa) throws Exception {
        ScannedGoodsConverter converter = new ScannedGoodsConverter();


        List<ScannedGood> scannedGoods = converter.parceFromJSONArray(anketa.getValue());

        if (scannedGoods.isEmpty()) {
            return null;
        }

        File file = PathUtil.createNewFile(context, "csv");
        PrintWriter writer = new PrintWriter(file);

        for (ScannedGood scannedGood : scannedGoods) {
            String object =
                    scannedGood.getId() + ";" +
                    scannedGood.getCount() + ";";

            writer.println(object);
        }

        writer.close();

        return file;
    }

    private File createReportFile(by.soldalio.ideal.model.dao.Anketa anketa) throws Exception {
        // No file is made for a null or empty answer, so the callers leave it out.
        if (anketa.getValue() == null || anketa.getValue().isEmpty()) {
            return null;
        }

        // The answer text is written as a single line to a new .txt file.
        File file = PathUtil.createNewFile(context, "txt");
        PrintWriter writer = new PrintWriter(file);

        writer.println(anketa.getValue());

        writer.close();

        return file;
    }

    @Override
    protected void fillEntryMetadata(Entry entry) {
        // Keeps the id and timestamp from the base method but replaces its coordinates with the
        // location passed to the constructor.
        super.fillEntryMetadata(entry);

        entry.setLat(location.getLatitude());
        entry.setLng(location.getLongitude());
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Reports only when the task was not cancelled and a handler exists.
        if (!isCancelled() && callbackHandler != null) {
            if (e == null) {
                callbackHandler.onFinish();
            } else {
                callbackHandler.onError(e);
            }
        }
    }
}
