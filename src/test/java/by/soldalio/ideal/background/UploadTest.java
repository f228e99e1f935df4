/*
 * Robolectric tests of the UploadManager queue, run against the server that Host.start() brings up
 * and that is reset before each test. setUp logs in as agent1, writes a fresh file of random bytes
 * and wraps it in an UploadEntry. It also registers a listener that records every notification
 * code in codes. awaitFinish runs the main looper until NOTIFY_FINISH appears or a minute has
 * passed. The tests check what lands in the upload directory, each entry's state and whether the
 * local file is deleted. They also check how a bad token, a logout or a new login changes the
 * outcome.
 */
package by.soldalio.ideal.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.activity.TaskActivity;
import by.soldalio.ideal.activity.UploadsActivity;
import by.soldalio.ideal.background.service.StageCompletionBackgroundService;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import host.Host;
import ru.raldazo.accountbox.AccountManager;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Where uploaded files are expected to land: the ideal.upload.dir system property, or
     * target/uploads if it is unset. Assertions find each upload there by the local file's name.
     */
    private final File store = new File(System.getProperty("ideal.upload.dir", "target/uploads"));
    /**
     * Notification codes in order of arrival, filled by the listener from setUp. awaitFinish
     * watches this list for NOTIFY_FINISH, so tests clear it before waiting a second time.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * 1,200,000 random bytes, so a byte-for-byte comparison shows that the whole file arrived
     * intact.
     */
    private final byte[] data = new byte[1200000];
    private Context context;
    private File file;
    private UploadEntry entry;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.api().reset();
        context = RuntimeEnvironment.getApplication();
        Settings.getInstance().setLogin("agent1");
        Settings.getInstance().setPassword("secret1");
        new Random().nextBytes(data);
        // System.nanoTime gives a different name on each call, so files from earlier tests do not
        // collide.
        file = new File(context.getFilesDir(), "IMG_" + System.nanoTime() + ".jpg");
        Files.write(file.toPath(), data);
        entry = new UploadEntry(file.getPath(), 0);
        UploadManager.getInstance().addListener(code -> codes.add(code));
    }

    /**
     * Polls until NOTIFY_FINISH is recorded. Each round idles the main looper so posted
     * notifications reach the listener, then sleeps 20 ms. After 60 seconds it returns without
     * failing, and the assertions that follow report the problem.
     */
    private void awaitFinish() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!codes.contains(UploadManager.NOTIFY_FINISH) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void completedStageFileIsUploadedAndDeleted() throws Exception {
        // The uploads screen is built before the entry is added, so its adapter must show later
        // changes to the list returned by getUploads.
        ListView list = (ListView) Robolectric.buildActivity(UploadsActivity.class).setup().get().findViewById(R.id.uploadsListView);
        UploadManager.getInstance().getUploads().add(entry);
        View row = list.getAdapter().getView(0, null, list);
        // A queued entry shows as awaiting until resume starts it.
        assertEquals(context.getString(R.string.upload_awaiting), ((TextView) row.findViewById(R.id.upload_status)).getText().toString());
        UploadManager.getInstance().resume();

        awaitFinish();
        // The stored copy must equal the random bytes, the entry must be COMPLETED, the screen's
        // list must be empty and the local file must be deleted.
        assertArrayEquals(data, Files.readAllBytes(new File(store, file.getName()).toPath()));
        assertEquals(UploadEntry.State.COMPLETED, entry.getState());
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(file.exists());

        // Logged in again, the agent's next file goes out over a new connection.
        codes.clear();
        file = new File(context.getFilesDir(), "IMG_" + System.nanoTime() + ".jpg");
        Files.write(file.toPath(), data);
        entry = new UploadEntry(file.getPath(), 0);
        UploadManager.getInstance().getUploads().add(entry);
        AccountManager.getInstance().userLogout();
        Settings.getInstance().loginDroppy(context);
        UploadManager.getInstance().upload();
        awaitFinish();
        assertEquals(UploadEntry.State.COMPLETED, entry.getState());
    }

    @Test
    public void missingFileIsDroppedAndAFileQueuedDuringAnUploadIsSentBeforeTheFinish() throws Exception {
        // The trailing b keeps this name different from the setUp file.
        File other = new File(context.getFilesDir(), "IMG_" + System.nanoTime() + "b.jpg");
        Files.write(other.toPath(), data);
        UploadEntry queued = new UploadEntry(other.getPath(), 0);
        List<UploadEntry> uploads = UploadManager.getInstance().getUploads();
        // The first entry points at gone.jpg, which is never written. The manager must drop it and
        // go on to the next entry.
        uploads.add(new UploadEntry(new File(context.getFilesDir(), "gone.jpg").getPath(), 0));
        uploads.add(entry);
        // Queued on the first progress report of the running upload.
        UploadManager.getInstance().addListener(code -> {
            // codes.size() is 1 only while the first recorded code is being handled, so queued is
            // added exactly once, during the running upload.
            if (codes.size() == 1) uploads.add(queued);
        });
        UploadManager.getInstance().resume();

        awaitFinish();
        assertEquals(UploadEntry.State.COMPLETED, entry.getState());
        assertEquals(UploadEntry.State.COMPLETED, queued.getState());
        // Both real files completed and the missing entry was removed, which leaves the queue
        // empty.
        assertTrue(uploads.isEmpty());
    }

    @Test
    public void stageServiceTakesARestartWithoutItsIntentAndLogsNoToken() {
        StageCompletionBackgroundService service = Robolectric.setupService(StageCompletionBackgroundService.class);
        // A null intent with START_FLAG_RETRY is how the system restarts a service without
        // redelivering its intent. The call must not throw.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        // A known token value is set so that the log check below can search for it.
        Settings.getInstance().setToken("t0k3n", System.currentTimeMillis(), 3600);
        Stage stage = new Stage();
        stage.setTask(new Task());
        service.onStartCommand(new Intent().putExtra("uploadCase", TaskActivity.Action.UPDATE_STAGE).putExtra("stage", stage), 0, 2);
        service.prepare();
        // No log line under the service's tag may contain the token text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StageCompletionBackgroundService.TAG))
            assertFalse(item.msg.contains("t0k3n"));
    }

    @Test
    public void wrongTokenIsRefused() throws Exception {
        // With a token the server refuses, the first upload must end FAILED. The local file stays,
        // and no copy reaches the store.
        Settings.getInstance().setToken("wrong", System.currentTimeMillis(), 3600);
        Settings.getInstance().loginDroppy(context);
        UploadManager.getInstance().getUploads().add(entry);
        UploadManager.getInstance().upload();

        awaitFinish();
        assertEquals(UploadEntry.State.FAILED, entry.getState());
        assertTrue(file.exists());
        assertFalse(new File(store, file.getName()).exists());

        // Logged in again with the password, the agent gets a right token and the file goes out.
        codes.clear();
        UploadManager.getInstance().resume();
        awaitFinish();
        assertEquals(UploadEntry.State.COMPLETED, entry.getState());
    }

    @Test
    public void logoutWhileConnectingFailsTheUpload() throws Exception {
        Settings.getInstance().loginDroppy(context);
        UploadManager.getInstance().getUploads().add(entry);
        UploadManager.getInstance().upload();
        // Logout comes immediately after upload() returns. The entry must end FAILED, and the file
        // must stay in place.
        AccountManager.getInstance().userLogout();

        awaitFinish();
        assertEquals(UploadEntry.State.FAILED, entry.getState());
        assertTrue(file.exists());
    }
}
