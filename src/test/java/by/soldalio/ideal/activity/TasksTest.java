/*
 * Robolectric tests of the task list and the task screen, checked against the task, stage, report
 * and questionnaire records read back through Host.api(). Each test reaches the list through
 * tasks() and opens the first row with openTask. openTask keeps the started intent in opened, so a
 * result can later be returned to the list. The tests act on the stage page that is on screen,
 * found through stage(). device() runs before every test: it publishes a battery broadcast and
 * registers MediaStoreProvider under the media store authority. Photos are made by writing a small
 * JPEG to the path carried by the camera intent and then returning RESULT_OK.
 */
package by.soldalio.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import by.soldalio.ideal.AppLaunch;
import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.StagePageAdapter;
import by.soldalio.ideal.background.UploadEntry;
import by.soldalio.ideal.background.UploadManager;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.model.Settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import host.Host;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TasksTest extends AppLaunch {

    /**
     * Application context used for string resources and broadcasts; device() sets it again before
     * each test.
     */
    private Context app;
    /**
     * The intent the list last started for a task. It is kept so that receiveResult can hand the
     * list back the same request it sent.
     */
    private Intent opened;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // The system keeps the battery state as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Registers the provider under MediaStore.AUTHORITY, so content resolver calls to the
        // media store reach MediaStoreProvider.call during these tests.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void refreshShowsTheTaskTheServerAssignedSince() throws Exception {
        TasksActivity tasks = tasks();
        ListView list = tasks.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        // Assigns the server's second task to agent1. The list showed one row before this, so the
        // refresh must fetch the new task to reach two rows.
        Host.api().list("tasks").get(1).getAsJsonObject().addProperty("login", "agent1");

        shadowOf(tasks).clickMenuItem(R.id.action_refresh);
        idle();

        assertEquals(2, list.getCount());
    }

    @Test
    public void openingTaskAcceptsStagesAndKeepsPhotoWhenReopened() throws Exception {
        TasksActivity tasks = tasks();
        ActivityController<TaskActivity> task = openTask(tasks);
        ViewPager pager = task.get().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Just opening the task must already have reported stage 1001 to the server as accepted.
        assertEquals("TASK_ACCEPTED", serverStage("1001").get("status").getAsString());

        takePhoto(task.get());
        // The expected counter text is built from the app's own format resource with a count of 1.
        String onePhoto = String.format(app.getString(R.string.task_detail_photo_pattern), 1);
        assertEquals(onePhoto, text(stage(task.get()), R.id.photoCounterTextView));

        // The back press and full teardown end the first task screen. Returning RESULT_OK for the
        // saved intent lets the list react before the task is opened again. The reopened first
        // stage must show the same count, so the photo has to outlive the activity.
        task.get().onBackPressed();
        task.pause().stop().destroy();
        shadowOf(tasks).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(onePhoto, text(stage(openTask(tasks).get()), R.id.photoCounterTextView));
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedIsKept() throws Exception {
        ActivityController<TaskActivity> task = openTask(tasks());
        stage(task.get()).findViewById(R.id.addPhotoRelativeLayout).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(task.get()).getNextStartedActivityForResult();
        String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The file is written before recreation, while the camera intent is still outstanding,
        // just as takePhoto does in one step.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
        // The screen turns while the camera is open.
        task.recreate();
        idle();
        // The result goes to the recreated activity together with the camera intent from before
        // recreation. The photo is counted only if the path chosen before recreation survives it.
        shadowOf(task.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Reads the first fragment of the recreated activity from its fragment manager, which the
        // test treats as the first stage.
        StageFragment stage = (StageFragment) task.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(String.format(app.getString(R.string.task_detail_photo_pattern), 1), text(stage.getView(), R.id.photoCounterTextView));
        stage.saveStage();
        // After saveStage, the first report entry's value must be the text of a one-element JSON
        // array holding the photo path. So a photo answer is stored as a JSON list of paths.
        assertEquals(new JSONArray().put(path).toString(), stage.getModel().getReport().get(0).getValue());
    }

    @Test
    public void completingFilledStageSendsReportQueuesPhotoAndEditSendsUpdate() throws Exception {
        TaskActivity task = openTask(tasks()).get();
        View stage = stage(task);
        String photo = takePhoto(task);
        ((EditText) stage.findViewById(R.id.reportEditText)).setText("Выкладка в норме");

        task.findViewById(R.id.completeButton).performClick();
        // Complete opens a confirmation dialog, and its positive button starts sending the stage.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The location fix is given only after the confirmation here, unlike the screen-closed
        // test, where it comes first. Every check below runs after both.
        locate(53.9045, 27.5615);

        assertEquals(View.VISIBLE, stage.findViewById(R.id.ticketImageView).getVisibility());
        assertEquals("TASK_CLOSED", serverStage("1001").get("status").getAsString());
        assertTrue(lastReport().toString().contains("link://" + new File(photo).getName()));
        // The photo must also be queued for upload. queued becomes true if any queued entry's file
        // path equals the path takePhoto returned.
        boolean queued = false;
        for (UploadEntry entry : UploadManager.getInstance().getUploads()) {
            queued |= entry.getFile().getPath().equals(photo);
        }
        assertTrue(queued);

        task.findViewById(R.id.editButton).performClick();
        // Edit must leave the report field enabled, so the completed stage can be changed.
        assertTrue(stage.findViewById(R.id.reportEditText).isEnabled());
        ((EditText) stage.findViewById(R.id.reportEditText)).setText("Выкладка исправлена");
        scan("4006381333931", task);
        task.findViewById(R.id.saveEditButton).performClick();
        idle();

        // The edit goes out as a report with requesttype "1". The server's rows 13 and 14 of stage
        // 1001 must then hold the new text and the scan's selected key.
        assertEquals("1", lastReport().get("requesttype").getAsString());
        assertEquals("Выкладка исправлена", serverAnketa("13").get("value").getAsString());
        assertTrue(serverAnketa("14").get("value").getAsString().contains("\"selectedkey\":\"1\""));
        assertEquals(View.VISIBLE, task.findViewById(R.id.editButton).getVisibility());
    }

    @Test
    public void screenClosedWhileStageIsSentShowsNoResult() throws Exception {
        ActivityController<TaskActivity> task = openTask(tasks());
        takePhoto(task.get());
        ((EditText) stage(task.get()).findViewById(R.id.reportEditText)).setText("Выкладка в норме");
        locate(53.9045, 27.5615);

        task.get().findViewById(R.id.completeButton).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation alone runs: the stage is sent, and its answer waits in the queue.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Keeps the dialog that is shown while the stage is in flight. After the screen is
        // destroyed and the queue is drained, no newer dialog may appear. So the late answer shows
        // nothing on the destroyed activity.
        AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
        task.pause().stop().destroy();
        idle();

        assertEquals(waiting, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void completingUnfilledStageOnlyTellsItIsNotFilled() throws Exception {
        TaskActivity task = openTask(tasks()).get();

        task.findViewById(R.id.completeButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // An unfilled stage gets only the not-filled message. Stage 1001 stays accepted on the
        // server, so nothing was sent.
        assertEquals(app.getString(R.string.dialog_stage_uncomplete),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("TASK_ACCEPTED", serverStage("1001").get("status").getAsString());
    }

    @Test
    public void stagesOfATaskNotAcceptedStayLocked() throws Exception {
        TasksActivity tasks = tasks();
        // The stored password is changed to a wrong one after the list has loaded and before the
        // task opens. The test then expects stage 1002 to stay TASK_CREATED with its request and
        // census buttons disabled.
        Settings.getInstance().setPassword("wrong");
        TaskActivity task = openTask(tasks).get();
        ((ViewPager) task.findViewById(R.id.pager)).setCurrentItem(1);
        idle();

        assertEquals("TASK_CREATED", serverStage("1002").get("status").getAsString());
        assertFalse(stage(task).findViewById(R.id.createRequestButton).isEnabled());
        assertFalse(stage(task).findViewById(R.id.createSensusButton).isEnabled());
    }

    @Test
    public void scanOnTheStageOnScreenAddsItsQuestionnaireRowToTheReport() throws Exception {
        TaskActivity task = openTask(tasks()).get();
        View scan = task.findViewById(R.id.scanButton);
        ViewPager pager = task.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, scan.getVisibility());
        pager.setCurrentItem(1);
        idle();
        // The scan button shows on page 0, hides on page 1 and shows again on the way back to page
        // 0.
        assertEquals(View.GONE, scan.getVisibility());
        pager.setCurrentItem(0);
        idle();
        assertEquals(View.VISIBLE, scan.getVisibility());

        scan("4006381333931", task);
        scan("4006381333931", task);
        // Scanning the same code a second time must only raise the already-exists toast.
        assertEquals(app.getString(R.string.string_error_ean_already_exists), ShadowToast.getTextOfLatestToast());
        scan("4600000000000", task);
        // A code that matches no questionnaire row raises the not-found toast.
        assertEquals(app.getString(R.string.string_error_ean_not_found), ShadowToast.getTextOfLatestToast());
        takePhoto(task);
        ((EditText) stage(task).findViewById(R.id.reportEditText)).setText("Выкладка в норме");
        task.findViewById(R.id.completeButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        locate(53.9045, 27.5615);

        // After completion, the server's row 14 carries selectedkey 1 from the one accepted scan.
        assertTrue(serverAnketa("14").get("value").getAsString().contains("\"selectedkey\":\"1\""));
    }

    /**
     * Presses scan and checks that AlterScannerActivity was started for a result. It then returns
     * RESULT_OK with the code under the "ean" extra.
     */
    private static void scan(String ean, TaskActivity task) {
        task.findViewById(R.id.scanButton).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(task).getNextStartedActivityForResult();
        assertEquals(AlterScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(task).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("ean", ean));
    }

    /**
     * Logs in as agent1 and starts the activity from the intent that tapMenu gives for position 1
     * of the logged-in screen.
     */
    private static TasksActivity tasks() throws Exception {
        return start(tapMenu(loggedIn("agent1", "secret1"), 1));
    }

    /**
     * Clicks the first row, saves the started intent in opened and builds TaskActivity from it by
     * hand, because Robolectric only records the start. setup() drives the activity to resumed,
     * and idle() drains the work it queued.
     */
    private ActivityController<TaskActivity> openTask(TasksActivity tasks) {
        shadowOf((ListView) tasks.findViewById(R.id.listView)).performItemClick(0);
        opened = shadowOf(tasks).getNextStartedActivityForResult().intent;
        ActivityController<TaskActivity> task = Robolectric.buildActivity(TaskActivity.class, opened).setup();
        idle();
        return task;
    }

    /** Adds a photo through the camera app, which writes the picture to the file it is given. */
    private static String takePhoto(TaskActivity task) throws Exception {
        stage(task).findViewById(R.id.addPhotoRelativeLayout).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(task).getNextStartedActivityForResult();
        // The intent must be the standard image capture action. Its EXTRA_OUTPUT URI gives the
        // path the picture is written to.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // A 64 by 48 RGB JPEG gives the app a real image file before RESULT_OK is delivered.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
        shadowOf(task).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return path;
    }

    /**
     * Looks up the fragment for the pager's current page in the adapter's cache, so the result
     * follows whichever page setCurrentItem selected.
     */
    private static View stage(TaskActivity task) {
        ViewPager pager = task.findViewById(R.id.pager);
        return ((StagePageAdapter) pager.getAdapter()).getCachedFragment(pager.getCurrentItem()).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the stages of the server's first task for a matching stageid string. It returns
     * null when none matches, which makes a caller's chained get throw.
     */
    private static JsonObject serverStage(String id) {
        for (JsonElement stage : Host.api().list("tasks").get(0).getAsJsonObject().getAsJsonArray("stages")) {
            if (stage.getAsJsonObject().get("stageid").getAsString().equals(id)) return stage.getAsJsonObject();
        }
        return null;
    }

    /**
     * Looks up a questionnaire row by anketaid, but only in the report of stage 1001.
     */
    private static JsonObject serverAnketa(String id) {
        for (JsonElement anketa : serverStage("1001").getAsJsonArray("report")) {
            if (anketa.getAsJsonObject().get("anketaid").getAsString().equals(id)) return anketa.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject lastReport() {
        // Returns the most recent report on the server. An empty list gives index -1, and the get
        // fails.
        return Host.api().list("reports").get(Host.api().list("reports").size() - 1).getAsJsonObject();
    }

    /** The device's media store, which gives the camera app a URI for the file the app hands over. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returns true so the provider counts as created. The other operations return null or 0
         * without touching any data.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
