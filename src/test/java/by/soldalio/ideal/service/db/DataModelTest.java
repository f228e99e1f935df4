/*
 * Robolectric tests of the local database layer: the model services save and read tasks, stages,
 * users, questionnaire answers and requests, and a DAO counts today's tasks. The first test builds
 * a shop, a task, a stage and two answers, then reads the task back. It checks that nested
 * objects, enums, the JsonAnketa subtype and derived counts survive, and does the same for a
 * request with one goods line. The second test checks that a failed save, and a thread waiting on
 * a service's lock, leave the services usable. The third parses a census from XML with the Simple
 * framework and checks the order of conditional questions.
 */
package by.soldalio.ideal.service.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import by.soldalio.ideal.dao.TaskDAO;
import by.soldalio.ideal.dao.Transaction;
import by.soldalio.ideal.dao.TransactionFactory;
import by.soldalio.ideal.model.Location;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Anketa;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.GoodRequest;
import by.soldalio.ideal.model.dao.JsonAnketa;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.model.dao.Sensus;
import by.soldalio.ideal.model.dao.SensusItem;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.dao.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {

    @Test
    public void taskUserAndRequestSurviveTheDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the current login to agent1, the performer given to the task and the name the DAO
        // counts use.
        Settings.getInstance().setLogin("agent1");

        User shop = new User();
        shop.setId(501);
        shop.setOrgName("Shop");
        shop.setHasJson(true);
        Location location = new Location();
        location.setLat(53.9);
        location.setLon(27.56);
        shop.setLocation(location);
        new UserService(context).saveModel(shop);

        Task task = new Task();
        task.setId(77);
        task.setName("Visit");
        task.setPerformer("agent1");
        task.setStatus(Task.Status.TASK_ACCEPTED);
        task.setType(Task.Type.WEEKDAY);
        task.setStartDate(new Date());
        // The task runs from now until 24 hours later (86,400,000 ms), with its close date at
        // epoch zero.
        task.setEndDate(new Date(System.currentTimeMillis() + 86400000L));
        task.setCloseDate(new Date(0));
        TaskService taskService = new TaskService(context);
        taskService.saveModel(task);
        Stage stage = new Stage();
        stage.setId(1001);
        // The stage is saved as closed while the task stays accepted. That gives one completed
        // stage and a local status of IN_PROCESS.
        stage.setStatus(Task.Status.TASK_CLOSED);
        stage.setShop(shop);
        stage.setTask(task);
        new StageService(context).saveModel(stage);
        Anketa photo = new Anketa();
        photo.setId(11);
        photo.setAnswerType(Anketa.AnswerType.PHOTO);
        photo.setValue("[\"a.jpg\"]");
        photo.setStage(stage);
        // Declared as Anketa but built as JsonAnketa. The loop below checks that id 12 reads back
        // as the subclass and id 11 as plain Anketa.
        Anketa json = new JsonAnketa();
        json.setId(12);
        json.setAnswerType(Anketa.AnswerType.JSON);
        json.setStage(stage);
        AnketaService anketaService = new AnketaService(context);
        anketaService.saveModel(photo);
        anketaService.saveModel(json);

        List<Task> tasks = taskService.getAllModels();
        assertEquals(1, tasks.size());
        Task read = tasks.get(0);
        assertEquals("Visit", read.getName());
        assertEquals(Task.Type.WEEKDAY, read.getType());
        assertEquals(1, read.getCompletedStagesCount());
        assertEquals(Task.LocalStatus.IN_PROCESS, read.getLocalStatus());
        Stage readStage = read.getStages().get(0);
        assertEquals(27.56, readStage.getShop().getLocation().getLon(), 0);
        assertTrue(readStage.getShop().hasJson());
        assertEquals(2, readStage.getReport().size());
        for (Anketa anketa : readStage.getReport()) {
            assertEquals(anketa.getId() == 12 ? JsonAnketa.class : Anketa.class, anketa.getClass());
        }
        // contains relies on Anketa equality, so the read photo answer must compare equal to the
        // object that was saved.
        assertTrue(readStage.getReport().contains(photo));

        Request request = new Request();
        request.setAuthor("agent1");
        request.setUser(shop);
        request.setState(Request.SentState.REQUEST_RECIEVED);
        request.setRequestDate(new Date());
        Good good = new Good();
        good.setId(7);
        GoodRequest line = new GoodRequest();
        line.setGood(good);
        line.setCount(2);
        request.setGoodRequest(Collections.singletonList(line));
        RequestService requestService = new RequestService(context);
        requestService.saveModel(request);
        Request readRequest = requestService.getAllLocalModels().get(0);
        // The request id is never set by the test. The saved object's id must match the one read
        // back.
        assertEquals(request.getId(), readRequest.getId());
        assertEquals("Shop", readRequest.getUser().getOrgName());
        assertEquals(7, readRequest.getGoodRequest().get(0).getGood().getId());
        assertEquals(2, readRequest.getGoodRequest().get(0).getCount());
        assertEquals(Request.SentState.REQUEST_RECIEVED, readRequest.getState());

        // Today's tasks are those whose start..end holds the current moment.
        task.setId(78);
        task.setStatus(Task.Status.TASK_CLOSED);
        taskService.saveModel(task);
        Transaction transaction = TransactionFactory.createTransaction(context);
        TaskDAO dao = transaction.createDao(TaskDAO.class);
        assertEquals(2, dao.getTodayTaskCount("agent1"));
        assertEquals(1, dao.getCompletedTodayTaskCount("agent1"));
        transaction.close();
    }

    @Test
    public void aFailedCallOrAWaitingThreadLeavesTheServicesFree() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // A Request with no fields set must throw NullPointerException from saveModel. fail()
            // catches the case where it saves instead.
            new RequestService(context).saveModel(new Request());
            fail();
        } catch (NullPointerException expected) {
        }
        // One service instance: a second thread waits for the lock while the first holds it.
        TaskService service = new TaskService(context);
        List<Task> read = new ArrayList<>();
        Thread other = new Thread(() -> read.add(service.getModel(1)));
        Thread owner = new Thread(() -> {
            service.lock();
            other.start();
            while (other.getState() != Thread.State.WAITING) Thread.yield();
            service.unlock();
        });
        // Daemon threads cannot keep the JVM alive if the lock is never released. join(5000)
        // bounds each wait, and the isAlive check then fails the test.
        owner.setDaemon(true);
        other.setDaemon(true);
        owner.start();
        owner.join(5000);
        other.join(5000);
        assertFalse(owner.isAlive() || other.isAlive());
        // One element shows that getModel returned after the unlock, even if it returned null.
        assertEquals(1, read.size());
    }

    @Test
    public void censusIsReadFromItsXmlAndListsConditionalQuestionsLastInTheirOrder() throws Exception {
        // Template for a question with the given id and a single answer with id 1.
        String question = "<question><id>%s</id><answers><answer><id>1</id></answer></answers></question>";
        Sensus sensus = new Persister().read(Sensus.class, "<sensus><id>5</id><groups><group><id>2</id><questions>"
                + String.format(question, 4) + String.format(question, 3) + String.format(question, 5)
                + "</questions></group></groups></sensus>");
        for (String id : new String[]{"4", "5"})
            sensus.findQuestionById(id).setCondition(new Sensus.Condition("#q3==1"));
        StringBuilder order = new StringBuilder();
        for (SensusItem item : sensus.getItems())
            order.append(item.getSensusQuestion().getQid());
        // The XML order is 4, 3, 5. The unconditional 3 comes first, and the conditional 4 and 5
        // keep their relative order, which gives 345.
        assertEquals("345", order.toString());
    }
}
