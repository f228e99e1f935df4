package by.soldalio.ideal.service.net;

import android.content.Context;

import by.soldalio.ideal.exception.AuthorizationException;
import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.ChatMessage;
import by.soldalio.ideal.model.dao.Document;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.GoodGroup;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.model.dao.Sensus;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.dao.User;
import by.soldalio.ideal.model.net.AddMessageEntry;
import by.soldalio.ideal.model.net.AddReportDataEntry;
import by.soldalio.ideal.model.net.Anketa;
import by.soldalio.ideal.model.net.ChangeStageStatusEntry;
import by.soldalio.ideal.model.net.CreateProductRequest;
import by.soldalio.ideal.model.net.DoAuthorizationEntry;
import by.soldalio.ideal.model.net.Entry;
import by.soldalio.ideal.model.net.GetChatEntity;
import by.soldalio.ideal.model.net.GetDataEntry;
import by.soldalio.ideal.model.net.GetNomenclatureEntry;
import by.soldalio.ideal.model.net.GetPointDetailsEntry;
import by.soldalio.ideal.model.net.GetSensusEntry;
import by.soldalio.ideal.model.net.GetTaskDetailsEntry;
import by.soldalio.ideal.model.net.GetTaskListEntry;
import by.soldalio.ideal.model.net.GoodEntry;
import by.soldalio.ideal.model.net.NewPointEntry;
import by.soldalio.ideal.model.net.SaveSensusEntry;
import by.soldalio.ideal.service.db.RequestService;
import by.soldalio.ideal.service.db.UserService;
import by.soldalio.ideal.util.PathUtil;
import by.soldalio.ideal.util.TimeUtil;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private Context context;
    private int entryId = (int) (System.currentTimeMillis() / 1000);

    @Before
    public void setUp() {
        Host.start();
        Host.api().reset();
        context = RuntimeEnvironment.getApplication();
        Settings.getInstance().setLogin("agent1");
        Settings.getInstance().setPassword("secret1");
    }

    private <T extends Entry> T entry(T entry) {
        entry.setEntryId(entryId++);
        entry.setTimeStamp(TimeUtil.getCurrentTimestamp());
        return entry;
    }

    private Stage stage(Task task, long id) {
        for (Stage stage : task.getStages())
            if (stage.getId() == id) return stage;
        return null;
    }

    private String value(Stage stage, long anketaId) {
        for (by.soldalio.ideal.model.dao.Anketa anketa : stage.getReport())
            if (anketa.getId() == anketaId) return anketa.getValue();
        return null;
    }

    @Test
    public void authorizesAndSyncs() throws Exception {
        new AuthorizationService(context).auth(entry(new DoAuthorizationEntry()));
        assertTrue(Settings.getInstance().getAgreement().startsWith("Пользуясь"));
        assertTrue(Host.api().isToken(Settings.getInstance().getToken()));

        DataService data = new DataService(context);
        data.updateData(entry(new GetDataEntry()));
        assertEquals(2, new UserService(context).getAllOrganizations().size());
        assertEquals("Анна Сидорова", new UserService(context).getContaktsOrganization(501).get(0).getFullName());
        Task task = new by.soldalio.ideal.service.db.TaskService(context).getModel(77);
        assertEquals(Task.Status.TASK_CREATED, task.getStatus());
        assertEquals("Магазин «Альфа»", stage(task, 1001).getShop().getOrgName());
        assertEquals(2, Cache.getInstance().getCache(GoodGroup.class).size());
        assertEquals(Request.SentState.REQUEST_RECIEVED, new RequestService(context).getAllServerModels().get(0).getState());
        assertTrue(Settings.getInstance().isSensusEnabled());

        Document document = Cache.getInstance().getCache(Document.class).get(0);
        File file = new File(context.getCacheDir(), document.getFilename());
        new DocumentationDownloadService(context).downloadDocument(document.getUrl(), file.getPath());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("Прайс-лист"));

        Cache.getInstance().updateCache(Good.class, Collections.<Good>emptyList());
        data.updateNomenclature(entry(new GetNomenclatureEntry()));
        assertEquals(3, Cache.getInstance().getCache(Good.class).size());
        data.updateTaskList(entry(new GetTaskListEntry()));
        GetPointDetailsEntry point = entry(new GetPointDetailsEntry());
        point.setPointId(501L);
        assertTrue(data.getPointAnketa(point).getValue().contains("Фейсинги"));
    }

    @Test(expected = AuthorizationException.class)
    public void refusesWrongPassword() throws Exception {
        Settings.getInstance().setPassword("wrong");
        new AuthorizationService(context).auth(entry(new DoAuthorizationEntry()));
    }

    @Test
    public void chats() throws Exception {
        ChatService chat = new ChatService(context);
        AddMessageEntry message = entry(new AddMessageEntry());
        message.setMessage("Принято \"всё\" & <ок>");
        chat.sendMessage(message);
        GetChatEntity get = entry(new GetChatEntity());
        get.setDate(TimeUtil.formatServerTime(TimeUtil.getStartMessageDate()));
        List<ChatMessage> messages = chat.getChatMessages(get);
        assertEquals(2, messages.size());
        assertEquals("Менеджер", messages.get(0).getAuthor());
        assertEquals("Я", messages.get(1).getAuthor());
        assertEquals("Принято \"всё\" & <ок>", messages.get(1).getMessage());
    }

    @Test
    public void acceptsReportsAndClosesStage() throws Exception {
        TaskService service = new TaskService(context);
        service.updateData(entry(new GetDataEntry()));
        ChangeStageStatusEntry accept1 = entry(new ChangeStageStatusEntry()), accept2 = entry(new ChangeStageStatusEntry());
        accept1.setStageId(1001);
        accept2.setStageId(1002);
        accept1.setStateId(Task.Status.TASK_ACCEPTED.name());
        accept2.setStateId(Task.Status.TASK_ACCEPTED.name());
        service.updateTaskStages(Arrays.asList(accept1, accept2));

        AddReportDataEntry report = entry(new AddReportDataEntry());
        report.setRequestType(AddReportDataEntry.RequestType.CREATE);
        report.setStageId(1001);
        File text = PathUtil.createNewFile(context, "txt");
        PrintWriter writer = new PrintWriter(text);
        writer.println("Выкладка в порядке");
        writer.close();
        report.addAttachFile(text);
        Anketa mark = new Anketa(), comment = new Anketa();
        mark.setAnketaId(12);
        mark.setValue("true");
        comment.setAnketaId(13);
        comment.setValue(PathUtil.getFileNameWithoutExtension(text));
        report.setReport(Arrays.asList(mark, comment));
        ChangeStageStatusEntry close = entry(new ChangeStageStatusEntry());
        close.setStageId(1001);
        close.setStateId(Task.Status.TASK_CLOSED.name());
        service.completeTaskStage(report, close);

        GetTaskDetailsEntry details = entry(new GetTaskDetailsEntry());
        details.setTaskId(77L);
        service.updateTaskData(details);
        Task task = new by.soldalio.ideal.service.db.TaskService(context).getModel(77);
        assertEquals(Task.Status.TASK_ACCEPTED, task.getStatus());
        assertEquals(Task.Status.TASK_CLOSED, stage(task, 1001).getStatus());
        assertEquals("true", value(stage(task, 1001), 12));
        assertEquals("Выкладка в порядке", value(stage(task, 1001), 13));
    }

    @Test
    public void savesSensusRequestAndPoint() throws Exception {
        SensusService sensusService = new SensusService(context);
        Sensus sensus = sensusService.getSensus(entry(new GetSensusEntry()));
        assertEquals(2, sensus.getItems().size());
        SaveSensusEntry save = entry(new SaveSensusEntry());
        save.setSensus(sensus.withPreparedFiles());
        save.setShopId(501);
        String description = sensusService.saveSensus(save).getElementsByTagName("description").item(0).getTextContent();
        assertTrue(Long.parseLong(description.substring(11).trim()) > 0);

        CreateProductRequest request = entry(new CreateProductRequest());
        request.setUserId(502);
        request.setComment("Срочно");
        GoodEntry good = new GoodEntry();
        good.setGoodId(2);
        good.setCount(6);
        request.setGoods(Collections.singletonList(good));
        GoodService goodService = new GoodService(context);
        long requestId = goodService.createRequest(request);

        NewPointEntry point = entry(new NewPointEntry());
        point.setName("Киоск «Гамма»");
        point.setAddress("г. Минск, ул. Кирова, 5");
        point.setUserLat(53.89);
        point.setUserLng(27.55);
        point.setFio("Олег Козлов");
        new PointsService(context).newPoint(point);

        goodService.updateData(entry(new GetDataEntry()));
        Request saved = null;
        for (Request r : new RequestService(context).getAllServerModels())
            if (r.getServerId() == requestId) saved = r;
        assertEquals(Request.SentState.REQUEST_ACCEPTED, saved.getState());
        assertEquals(6, saved.getGoodRequest().get(0).getCount());
        User added = null;
        for (User user : new UserService(context).getAllOrganizations())
            if ("Киоск «Гамма»".equals(user.getOrgName())) added = user;
        assertEquals("Олег Козлов", new UserService(context).getContaktsOrganization(added.getId()).get(0).getFullName());
    }
}
