/*
 * Robolectric tests of the points list and the screens reached from it: point details and notes,
 * adding a point, the census form and its audio, and the free visit with recordings, a photo and a
 * request. Private helpers chain the navigation. points() logs in and opens menu row 3, point()
 * clicks a list row and starts the activity it launched, and the record and menu helpers act for
 * the recorder and popup screens. Server state is read back through Host.api() lists. Tests that
 * send first switch the stored password to a wrong value to check the refusal, then retry with the
 * right one.
 */
package by.soldalio.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import by.soldalio.ideal.AppLaunch;
import by.soldalio.ideal.R;
import by.soldalio.ideal.background.UploadEntry;
import by.soldalio.ideal.background.UploadManager;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.model.dao.User;
import by.soldalio.ideal.view.sensus.answer.SensusItemAnswerView;

import com.google.gson.JsonArray;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PointsTest extends AppLaunch {

    /**
     * Row 3 of the side menu opens the points list, matching the menu order in the main screen
     * tests. start() turns the intent into a running activity.
     */
    private PointsActivity points() throws Exception {
        return start(tapMenu(loggedIn("agent1", "secret1"), 3));
    }

    /**
     * Each call launches a new PointActivity from the clicked row, so reopening a row shows what
     * was saved rather than old view state.
     */
    private PointActivity point(PointsActivity points, int position) throws Exception {
        shadowOf((ListView) points.findViewById(R.id.pointsListView)).performItemClick(position);
        return start(shadowOf(points).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * findViewsWithText matches every view whose text contains the given text, ignoring case, in
     * tree order. The first match is clicked, and no match throws IndexOutOfBoundsException.
     */
    private static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Confirms the newest alert dialog and runs queued work, so whatever the button started has
     * finished on return.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pointShowsDetailsKeepsLastNotesAndStopsCountingAsNew() throws Exception {
        PointsActivity points = points();
        assertEquals(2, ((ListView) points.findViewById(R.id.pointsListView)).getCount());
        // Both points count as new until they are opened.
        assertEquals(2, points.getNewPointsCount());

        PointActivity point = point(points, 0);
        assertEquals("Магазин «Альфа»", text(point, R.id.orgNameTextView));
        assertEquals(1, ((LinearLayout) point.findViewById(R.id.contactsLinearLayout)).getChildCount());
        // The note is saved twice, and the reopened point shows that only the later one is kept.
        for (String note : new String[]{"Звонить заранее", "Звонить за день"}) {
            ((EditText) point.findViewById(R.id.hotesEditText)).setText(note);
            point.findViewById(R.id.saveEditButton).performClick();
        }
        // Opening point 0 lowered the new count from 2 to 1.
        assertEquals(1, points.getNewPointsCount());
        assertEquals("Звонить за день", text(point(points, 0), R.id.hotesEditText));

        PointActivity bare = point(points, 1);
        // Point 1 has no contacts or comments, so both sections are hidden rather than shown
        // empty.
        assertEquals(View.GONE, bare.findViewById(R.id.contactsLayout).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.commentsLayout).getVisibility());
    }

    @Test
    public void newPointIsSentAndListedAfterTheSync() throws Exception {
        PointsActivity points = points();
        shadowOf(points).clickMenuItem(R.id.action_add_point);
        // The add form is started for a result, which is passed back to the list after saving.
        ShadowActivity.IntentForResult opened = shadowOf(points).getNextStartedActivityForResult();
        AddPointActivity form = start(opened.intent);
        View save = form.findViewById(R.id.addPointSave);
        ((EditText) form.findViewById(R.id.addpointName)).setText("Магазин «Гамма»");
        // Save stays disabled with a name alone and with an address of blanks only. A four-letter
        // address then enables it.
        assertFalse(save.isEnabled());
        ((EditText) form.findViewById(R.id.addPointAddress)).setText("  ");
        assertFalse(save.isEnabled());
        // Four letters are not looked up on the map.
        ((EditText) form.findViewById(R.id.addPointAddress)).setText("Мира");
        assertTrue(save.isEnabled());

        // With a wrong stored password the server refuses the new point. An error dialog shows and
        // the form stays open with its data.
        Settings.getInstance().setPassword("wrong");
        save.performClick();
        idle();
        assertEquals("Неверный логин или пароль", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());

        Settings.getInstance().setPassword("secret1");
        save.performClick();
        idle();
        // After a good send the success dialog is confirmed and the form returns RESULT_OK.
        // Passing that result to the list reloads it with the new point last, at position 2.
        ok();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(points).receiveResult(opened.intent, Activity.RESULT_OK, null);
        idle();
        ListView list = points.findViewById(R.id.pointsListView);
        assertEquals(3, list.getCount());
        assertEquals("Мира", ((User) list.getItemAtPosition(2)).getAddress());
    }

    @Test
    public void censusIsLoadedAndSavedReturningItsId() throws Exception {
        PointActivity point = point(points(), 0);
        point.findViewById(R.id.pointSensus).performClick();
        Intent census = shadowOf(point).getNextStartedActivity();
        SensusActivity sensus = start(census);
        // The first rangeValue field in the tree gets 4. Answer 42's own range field is then found
        // through the census model and kept, so it can be changed later.
        tap(sensus, "Да");
        ((EditText) sensus.findViewById(R.id.rangeValue)).setText("4");
        EditText bottles = sensus.getSensus().findAnswerById(42).getAnswerView().findViewById(R.id.rangeValue);
        bottles.setText("3");
        // Three goods are tapped, and the checks below show which of them end up checked.
        for (String goods : new String[]{"Вода", "Сок", "Печенье"}) {
            tap(sensus, goods);
        }
        ((EditText) sensus.findViewById(R.id.stringValue)).setText(" У входа ");
        // Fewer bottles than shelves: nothing is sent, and every answer stays to be changed.
        sensus.findViewById(R.id.sensusComplete).performClick();
        idle();
        // The refused attempt added nothing to the server's census results.
        assertEquals(0, Host.api().list("sensusResults").size());
        bottles.setText("12");
        // 12 bottles passes the check, and these two taps change which goods are checked before
        // the second attempt.
        tap(sensus, "Вода");
        tap(sensus, "Печенье");
        sensus.findViewById(R.id.sensusComplete).performClick();
        idle();

        JsonArray results = Host.api().list("sensusResults");
        assertEquals(1, results.size());
        String answers = results.get(0).getAsJsonObject().get("sensus").getAsString();
        // The answers travel as an XML string in the result's sensus field.
        assertTrue(answers.contains("<id>31</id>") && answers.contains("<value>4</value>"));
        // The question allows two checked answers: the third check is undone, and one checked
        // answer is then swapped for it.
        assertTrue(answers.contains("<id>62</id>") && answers.contains("<id>63</id>") && !answers.contains("<id>61</id>"));
        // Whitespace between tags is removed so the check does not depend on formatting. The free
        // text arrives with its surrounding spaces trimmed.
        assertTrue(answers.replaceAll(">\\s+<", "><").contains("<id>71</id><value>У входа</value>"));
        // The id handed back to the point screen is the id the server gave the stored result.
        assertEquals(results.get(0).getAsJsonObject().get("id").getAsLong(),
                shadowOf(sensus).getResultIntent().getLongExtra(SensusActivity.KEY_SENSUS_ID, 0));
        ok();
        assertTrue(sensus.isFinishing());

        // Starting the census again with a wrong password fails to load it, and confirming the
        // dialog closes the screen.
        Settings.getInstance().setPassword("wrong");
        SensusActivity refused = start(census);
        ok();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void censusRecordingIsDeletedWithItsFileAndRecordedAgain() throws Exception {
        PointActivity point = point(points(), 0);
        point.findViewById(R.id.pointSensus).performClick();
        SensusActivity sensus = start(shadowOf(point).getNextStartedActivity());
        // The audio row is the parent of the preview image. Clicking it starts the recorder while
        // no recording exists, and opens a popup menu once one does.
        View audio = (View) sensus.findViewById(R.id.audioPreviewImageView).getParent();

        String first = record(sensus, audio);
        menu(audio, 1);
        // Menu item 1 deletes the recording together with its file, and the next click records
        // again.
        assertFalse(new File(first).exists());
        record(sensus, audio);
        menu(audio, 0);
        // Menu item 0 starts an activity with play_mode set to true.
        assertTrue(shadowOf(sensus).getNextStartedActivity().getBooleanExtra("play_mode", false));
    }

    @Test
    public void censusNumberAnswerShowsItsValueOnTheBarCountedFromTheMinimum() {
        SensusAnswer answer = new SensusAnswer();
        answer.setType(SensusAnswer.AnswerType.INTEGER);
        answer.setMinValue("5");
        answer.setMaxValue("500");
        answer.setValue("205");
        View row = SensusItemAnswerView.generateView(RuntimeEnvironment.getApplication(), answer);
        // Progress is counted from the minimum: 205 - 5 = 200, so the bar's value 0 stands for 5.
        assertEquals(200, ((SeekBar) row.findViewById(R.id.rangeBar)).getProgress());
    }

    /** Records through the recorder, which writes the file it is given. */
    private static String record(SensusActivity sensus, View audio) throws Exception {
        audio.performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(sensus).getNextStartedActivityForResult();
        String path = recorder.intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
        // No recorder actually runs, so the file is written here at the path the screen asked for,
        // making it exist for later checks.
        Files.write(new File(path).toPath(), "RIFF".getBytes());
        // The path goes back in the EXTRA_OUTPUT of the result data.
        shadowOf(sensus).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, path));
        return path;
    }

    /** Taps the row and picks the item at the position in the menu it opens. */
    private static void menu(View row, int position) {
        row.performClick();
        idle();
        // The popup content is cast to a ListView. The click passes the row's view, its position,
        // and the position again as the id.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getChildAt(position), position, position);
        idle();
    }

    /**
     * Built through a controller so a test can recreate the activity later. setup() takes it
     * through create, start and resume, and idle() runs the work it queued.
     */
    private ActivityController<FreeVisitActivity> freeVisit() throws Exception {
        PointActivity point = point(points(), 0);
        point.findViewById(R.id.pointFreeVisit).performClick();
        ActivityController<FreeVisitActivity> visit = Robolectric.buildActivity(FreeVisitActivity.class,
                shadowOf(point).getNextStartedActivity()).setup();
        idle();
        return visit;
    }

    /** Adds a recording through the recorder screen, which writes the file it is given. */
    private static String record(FreeVisitActivity visit) throws Exception {
        visit.findViewById(R.id.addAudioRelativeLayout).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(visit).getNextStartedActivityForResult();
        String audio = recorder.intent.getStringExtra("output");
        Files.write(new File(audio).toPath(), "RIFF".getBytes());
        // Unlike the census recorder, no data comes back here, because the visit already holds the
        // path it put in the output extra.
        shadowOf(visit).receiveResult(recorder.intent, Activity.RESULT_OK, null);
        return audio;
    }

    @Test
    public void freeVisitCompletesWithLocationFixAndQueuesItsRecording() throws Exception {
        ActivityController<FreeVisitActivity> controller = freeVisit();
        FreeVisitActivity visit = controller.get();
        assertEquals(View.VISIBLE, visit.findViewById(R.id.freeVisitAnketaLayout).getVisibility());
        String audio = record(visit);
        // Registers the provider class from TasksTest under the media store authority before the
        // camera is used.
        Robolectric.setupContentProvider(TasksTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        visit.findViewById(R.id.addPhotoRelativeLayout).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(visit).getNextStartedActivityForResult();
        // The photo path is read from the output Uri given to the camera. The camera result itself
        // carries no data.
        String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        shadowOf(visit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        visit.findViewById(R.id.scanRemainderButton).performClick();
        Intent request = shadowOf(visit).getNextStartedActivityForResult().intent;
        // The remainder scan reports request 77 back to the visit.
        shadowOf(visit).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("requestId", 77L));
        // The screen is recreated, as after a turn: the recording, the photo and the request stay.
        visit = controller.recreate().get();
        idle();
        // After recreation the scan button reads as completed, so the request survived the
        // restart.
        assertEquals(visit.getString(R.string.task_detail_request_completed), text(visit, R.id.scanRemainderButton));
        ((EditText) visit.findViewById(R.id.reportEditText)).setText("Выкладка в норме");

        Settings.getInstance().setPassword("wrong");
        // The report is attempted once the confirmation is accepted and a location fix arrives.
        // With the wrong password it is refused and nothing reaches the server's reports.
        visit.findViewById(R.id.completeButton).performClick();
        ok();
        locate(53.9045, 27.5615);
        assertEquals("Неверный логин или пароль", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, Host.api().list("reports").size());

        Settings.getInstance().setPassword("secret1");
        // This attempt makes no new locate() call, because the fix given earlier is enough for the
        // report to go out.
        visit.findViewById(R.id.completeButton).performClick();
        ok();
        JsonArray reports = Host.api().list("reports");
        assertEquals(1, reports.size());
        assertEquals("-501", reports.get(0).getAsJsonObject().get("stageid").getAsString());
        // The report names the recording and the photo by their file names.
        assertTrue(reports.get(0).toString().contains(new File(audio).getName()));
        assertTrue(reports.get(0).toString().contains(new File(photo).getName()));
        boolean queued = false;
        // The recording is also queued for upload, matched by its full path.
        for (UploadEntry entry : UploadManager.getInstance().getUploads()) {
            queued |= entry.getFile().getPath().equals(audio);
        }
        assertTrue(queued);
        // Confirming the final dialog closes the visit.
        ok();
        assertTrue(visit.isFinishing());
    }

    @Test
    public void freeVisitRecordingCutShortOrDeletedLeavesNoFile() throws Exception {
        FreeVisitActivity visit = freeVisit().get();
        visit.findViewById(R.id.addAudioRelativeLayout).performClick();
        ShadowActivity.IntentForResult recording = shadowOf(visit).getNextStartedActivityForResult();
        // The microphone gives silence, a buffer each 10 ms.
        CountDownLatch heard = new CountDownLatch(1);
        // The shadow microphone counts down the latch on its first read, then waits 10 ms per
        // buffer and reports every buffer as full. Recording therefore goes on until it is
        // stopped.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                heard.countDown();
                LockSupport.parkNanos(10_000_000);
                return size;
            }
        });
        AudioRecordActivity recorder = start(recording.intent);
        recorder.findViewById(R.id.recordStart).performClick();
        // Waits up to five seconds for the recording thread to read once, so the back press below
        // interrupts a recording in progress.
        assertTrue(heard.await(5, TimeUnit.SECONDS));
        // Going back mid-recording finishes the recorder and leaves no file at its output path.
        recorder.onBackPressed();
        assertTrue(recorder.isFinishing());
        assertFalse(new File(recording.intent.getStringExtra("output")).exists());
        // The visit is told that the recording was cancelled.
        shadowOf(visit).receiveResult(recording.intent, Activity.RESULT_CANCELED, null);

        String audio = record(visit);
        visit.findViewById(R.id.allAudioImageView).performClick();
        ShadowActivity.IntentForResult all = shadowOf(visit).getNextStartedActivityForResult();
        AudioPreviewActivity preview = start(all.intent);
        GridView grid = preview.findViewById(R.id.gridView);
        // The first grid item is built directly through the adapter and is not attached to the
        // grid.
        View item = grid.getAdapter().getView(0, null, grid);
        // The item's menu answers "delete" with the listener the grid gave it.
        ReflectionHelpers.<StageFragment.OnAudioActionListener>getField(item, "onAudioActionListener").onDelete(item, audio);
        preview.onBackPressed();
        // The preview's own result is passed back, so the visit learns of the deletion.
        shadowOf(visit).receiveResult(all.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertFalse(new File(audio).exists());
        // The counter pattern filled with 0 shows that no recordings remain.
        assertEquals(String.format(visit.getString(R.string.task_detail_audio_pattern), 0), text(visit, R.id.audioCounterTextView));
    }
}
