/*
 * Fetches data sets from the server and stores them locally: users, tasks with their stages and
 * reports, and requests go to database services, while goods, good groups and documents go to the
 * in-memory Cache and a feature flag goes to Settings. Each public method sends its entry, checks
 * the response with handleErrors, then hands the parsed document to one or more save methods.
 * updateData runs all six savers in a fixed order, and the narrower updates run one each. Task
 * saving reads the current login from Settings and compares incoming tasks with stored ones to
 * decide which to rewrite.
 */
package by.soldalio.ideal.service.net;

import android.content.Context;

import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Anketa;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.GoodGroup;
import by.soldalio.ideal.model.dao.JsonAnketa;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.dao.User;
import by.soldalio.ideal.model.net.GetDataEntry;
import by.soldalio.ideal.model.net.GetNomenclatureEntry;
import by.soldalio.ideal.model.net.GetPointDetailsEntry;
import by.soldalio.ideal.model.net.GetTaskDetailsEntry;
import by.soldalio.ideal.model.net.GetTaskListEntry;
import by.soldalio.ideal.service.db.AnketaService;
import by.soldalio.ideal.service.db.RequestService;
import by.soldalio.ideal.service.db.StageService;
import by.soldalio.ideal.service.db.UserService;
import by.soldalio.ideal.service.net.builder.DocumentBuilder;
import by.soldalio.ideal.service.net.builder.GoodBuilder;
import by.soldalio.ideal.service.net.builder.RequestBuilder;
import by.soldalio.ideal.service.net.builder.TaskBuilder;
import by.soldalio.ideal.service.net.builder.UserBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataService extends QueryService {

    public DataService(Context context) {
        super(context);
    }

    public void updateData(GetDataEntry entry) throws Exception {

        InputStream result = executeQuery(createData(entry));

        Document document = createResponseDocument(result);
        handleErrors(entry.getEntryId(), document);

        saveEntrys(document);
    }

    public void updateTaskData(GetTaskDetailsEntry entry) throws Exception {

        InputStream result = executeQuery(createData(entry));

        Document document = createResponseDocument(result);
        handleErrors(entry.getEntryId(), document);

        // Unlike updateTaskList, this path never marks missing tasks deleted, so a single-task
        // response leaves other stored tasks untouched.
        saveTask(document);
    }

    public JsonAnketa getPointAnketa(GetPointDetailsEntry entry) throws Exception {
        InputStream result = executeQuery(createData(entry));
        Document document = createResponseDocument(result);
        handleErrors(entry.getEntryId(), document);

        // Only the first anketa element is read and its text kept as the raw value; a response
        // without one makes item(0) null, and getTextContent then throws NullPointerException.
        NodeList anketaNodes = document.getElementsByTagName("anketa");
        Node node = anketaNodes.item(0);
        JsonAnketa anketa = new JsonAnketa();
        anketa.setValue(node.getTextContent());
        return anketa;
    }

    public void updateTaskList(GetTaskListEntry entry) throws Exception {
        InputStream result = executeQuery(createData(entry));

        Document document = createResponseDocument(result);
        handleErrors(entry.getEntryId(), document);

        // Passes true, so stages are rewritten without their reports, and any stored task absent
        // from this response is marked deleted.
        saveTasks(document, true);
    }

    public void updateNomenclature(GetNomenclatureEntry entry) throws Exception {

        InputStream result = executeQuery(createData(entry));

        Document document = createResponseDocument(result);
        handleErrors(entry.getEntryId(), document);

        saveGoods(document);
    }

    /**
     * Savers run in a fixed order; an exception from any of the first five stops the rest, while
     * saveSettings swallows its own errors.
     */
    protected void saveEntrys(Document document) throws Exception {
        saveOrganizations(document);
        saveGoods(document);
        saveTasks(document, false);
        saveRequest(document);
        saveDocument(document);
        saveSettings(document);
    }


    protected void saveOrganizations(Document document) throws Exception {

        UserBuilder userBuilder = new UserBuilder();
        NodeList userNodes = document.getElementsByTagName(AnswerTag.USERS);
        UserService userService= new UserService(context);

        // Every stored user is removed before the response's users are saved, so the table mirrors
        // the response; a response with no user elements leaves it empty.
        userService.removeModels(userService.getAllModels());
        List<User> users = userBuilder.buildModels(userNodes);
        for (User model : users) {
            userService.saveModel(model);
        }
    }

    private void saveSettings(Document document){
        try {
            // A missing sensusFlag element throws inside the try and is only printed, leaving the
            // flag unchanged and Settings unsaved; parseBoolean gives true only for the text true
            // in any letter case.
            Settings.getInstance().setSensusEnabled(Boolean.parseBoolean(document.getElementsByTagName(AnswerTag.SENSUS).item(0).getTextContent()));
            Settings.getInstance().save(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void saveTask(Document document) throws Exception {

        TaskBuilder taskBuilder = new TaskBuilder();
        NodeList taskNodes = document.getElementsByTagName(AnswerTag.TASK);

        by.soldalio.ideal.service.db.TaskService taskService= new by.soldalio.ideal.service.db.TaskService(context);
        StageService stageService= new StageService(context);
        AnketaService anketaService= new AnketaService(context);

        String currentUser = Settings.getInstance().getLogin();
        List<Long> freshTasks = new ArrayList<>();
        List<Task> tasks = taskBuilder.buildModels(taskNodes);

        for (Task task : tasks) {
            Task oldTask = taskService.getModel(task.getId());
            freshTasks.add(task.getId());

            // A task is skipped when its status is not TASK_CREATED and equals the stored task's
            // status, which keeps the local performer, close date and stages; a TASK_CREATED task
            // or one whose status changed is always rewritten. Unlike saveTasks, the performer is
            // not compared.
            if (task.getStatus() != Task.Status.TASK_CREATED && oldTask != null &&
                    oldTask.getStatus() == task.getStatus())
                continue;

            task.setPerformer(currentUser);
            task.setCloseDate(new Date(0));
            taskService.saveModel(task);
            // clearRelations runs after the task row is saved and before the stages from the
            // response are saved.
            taskService.clearRelations(task);

            for (Stage stage : task.getStages()) {
                // Each stage and report gets its back-reference set before saving so the stored
                // row points to its parent.
                stage.setTask(task);
                stageService.saveModel(stage);
                for (Anketa anketa : stage.getReport()) {
                    anketa.setStage(stage);
                    anketaService.saveModel(anketa);
                }
            }
        }
    }

    protected void saveTasks(Document document, boolean withoutAnketas) throws Exception {
        TaskBuilder taskBuilder = new TaskBuilder();
        NodeList taskNodes = document.getElementsByTagName(AnswerTag.TASK);

        by.soldalio.ideal.service.db.TaskService taskService= new by.soldalio.ideal.service.db.TaskService(context);
        StageService stageService= new StageService(context);
        AnketaService anketaService= new AnketaService(context);

        String currentUser = Settings.getInstance().getLogin();
        List<Long> freshTasks = new ArrayList<>();
        List<Task> tasks = taskBuilder.buildModels(taskNodes);

        for (Task task : tasks) {
            Task oldTask = taskService.getModel(task.getId());

            freshTasks.add(task.getId());
            // Same skip rule as saveTask plus a performer check: an unchanged non-created task is
            // kept only if it is already stored under the current login, so one stored under
            // another login is rewritten and taken over. If getLogin returns null, equals throws
            // once the first three conditions hold.
            if (task.getStatus() != Task.Status.TASK_CREATED && oldTask != null &&
                    oldTask.getStatus() == task.getStatus() && currentUser.equals(oldTask.getPerformer()))
                continue;

            task.setPerformer(currentUser);
            task.setCloseDate(new Date(0));
            taskService.saveModel(task);
            taskService.clearRelations(task);

            for (Stage stage : task.getStages()) {
                stage.setTask(task);
                stageService.saveModel(stage);
                // Reports are saved only when withoutAnketas is false, as on the updateData path.
                if (!withoutAnketas)
                    for (Anketa anketa : stage.getReport()) {
                        anketa.setStage(stage);
                        anketaService.saveModel(anketa);
                    }
            }
        }

        // Tasks no longer present in the response are marked as deleted
        for (Task task : taskService.getAllModels()) {

            // freshTasks holds every id from this response, skipped ones included, so only tasks
            // the server no longer lists are marked; an empty response marks every stored task
            // deleted, and already deleted tasks are marked again on each run.
            if (!freshTasks.contains(task.getId())) {
                task.setStatus(Task.Status.TASK_DELETED);
                taskService.saveModel(task);
                taskService.clearRelations(task);
            }
        }

    }

    protected void saveGoods(Document document) throws Exception {
        GoodBuilder goodBuilder = new GoodBuilder();
        NodeList goodNodes = document.getElementsByTagName(AnswerTag.GOOD);

        List<Good> goodsList = goodBuilder.buildModels(goodNodes);
        Map<String, GoodGroup> groups = new HashMap<>();

        // Goods are bucketed by group name, creating each group the first time its name appears;
        // for example goods A and C in g1, B in g2 and D with no group give groups g1 [A, C] and
        // g2 [B], while all four go to the Good cache.
        for (Good good : goodsList) {
            String group = good.getNameGroup();
            if (group != null) {
                if (!groups.containsKey(group)) {
                    GoodGroup goodGroup = new GoodGroup();
                    goodGroup.setName(group);
                    goodGroup.setGoods(new ArrayList<Good>());
                    groups.put(group, goodGroup);
                }
                GoodGroup goodGroup = groups.get(group);
                goodGroup.getGoods().add(good);
            }
        }
        List<GoodGroup> goodsGroups = new ArrayList<>();
        // Group order follows HashMap iteration, which is not guaranteed to be stable.
        for (String goodGroupName : groups.keySet()) {
            goodsGroups.add(groups.get(goodGroupName));
        }

        Cache.getInstance().updateCache(Good.class, goodsList);
        Cache.getInstance().updateCache(GoodGroup.class, goodsGroups);
    }

    protected void saveRequest(Document document) throws Exception {

        RequestBuilder requestBuilder = new RequestBuilder();
        NodeList requestNodes = document.getElementsByTagName(AnswerTag.REQUEST);
        List<Request> requests = requestBuilder.buildModels(requestNodes);
        RequestService requestService = new RequestService(context);
        // Requests are only saved; stored requests missing from the response are not removed here.
        for (Request request : requests) {
            requestService.saveModel(request);
        }
    }

    protected void saveDocument(Document document) throws Exception {

        DocumentBuilder documentBuilder = new DocumentBuilder();
        NodeList documentNodes = document.getElementsByTagName(AnswerTag.DOCUMENT);
        // The model class is fully qualified because org.w3c.dom.Document already uses that simple
        // name in this file.
        List<by.soldalio.ideal.model.dao.Document> documents = documentBuilder.buildModels(documentNodes);
        Cache.getInstance().updateCache(by.soldalio.ideal.model.dao.Document.class, documents);
    }

    /**
     * Element names searched anywhere in the response, adding to the names in
     * QueryService.AnswerTag.
     */
    public class AnswerTag extends QueryService.AnswerTag {

        public static final String TASK = "task";
        public static final String GOOD = "good";
        public static final String REQUEST = "request";
        public static final String DOCUMENT = "document";
        public static final String USERS = "user";
        public static final String SENSUS = "sensusFlag";
    }
}
