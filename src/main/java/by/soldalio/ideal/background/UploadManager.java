/*
 * Runs a process-wide upload queue of UploadEntry items in a singleton; initialize must create it,
 * or getInstance returns null. resume and resumeFromBackground drop broken entries, fetch a token
 * through AuthorizationTask if none has been fetched yet, then start a Droppy send for each
 * awaiting entry. Send callbacks post to a Handler, so clearList and listener calls run on that
 * handler's looper thread. clearList prunes completed entries, starts newly awaiting ones, saves,
 * and reports NOTIFY_FINISH once nothing is awaiting or uploading. The queue and the Wi-Fi-only
 * flag persist in SharedPreferences.
 */
package by.soldalio.ideal.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.task.AuthorizationTask;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.raldazo.accountbox.AccountManager;
import ru.raldazo.dropbox.Droppy;
import ru.raldazo.dropbox.models.answer.FileReceivedAnswer;
import ru.raldazo.socketcore.ControllerType;
import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.core.StatusListener;
import ru.raldazo.socketcore.error.BoxError;

public class UploadManager {

    static final public String TAG = "requestqueue";

    /**
     * Codes passed to UploadListener.onUploadUpdate and used as Handler message codes; the handler
     * never forwards NOTIFY_CLEARING to listeners, it only triggers clearList.
     */
    public static final int NOTIFY_UPDATE = 1;
    public static final int NOTIFY_FINISH = 2;
    public static final int NOTIFY_CLEARING = 3;
    public static final int NOTIFY_FAILURE = 4;

    public static final String UPLOAD_SERVER = System.getProperty("ideal.upload.server", "https://upload.example:9998");

    public static final String UPLOADS_LIST = "ideal_uploads_list";
    public static final String UPLOADS_WIFI = "ideal_uploads_wifi";
    public static final String UPLOADS_STORE = "ideal_uplaods_store";
    private static UploadManager instance;
    private Context context;

    @Deprecated
    private boolean freshToken = false;

    /**
     * The live queue. getUploads hands out this same list, so entries callers add are picked up by
     * the next upload or clearList pass, but they are saved only on the next save.
     */
    private final List<UploadEntry> uploads = new ArrayList<>();
    /**
     * True from the first started send until clearList finds nothing awaiting or uploading; resume
     * skips authorization while it is set.
     */
    private volatile boolean uploading = false;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the manager; messages from send callbacks are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFY_UPDATE:
                case NOTIFY_FINISH:
                    notifyListeners(msg.what);
                    break;
                case NOTIFY_CLEARING:
                    clearList();
                    break;
            }
        }
    };

    private List<UploadListener> listeners = new ArrayList<>();
    private boolean wifiOnly = false;
    /**
     * Retry budget for repeatable authorization. The post-decrement admits ten retries (values 10
     * down to 1), and nothing in this class restores it.
     */
    private int authCounter = 10;

    private UploadManager(Context context) {
        this.context = context;
        restoreUploads();
    }

    /**
     * Replaces any existing instance and restores the queue; Droppy is pointed at UPLOAD_SERVER
     * with the SIMPLE controller.
     */
    public static void initialize(Context context) {
        instance = new UploadManager(context.getApplicationContext());

        Droppy.initialize(context.getApplicationContext(), UploadManager.UPLOAD_SERVER, ControllerType.SIMPLE);
        AccountManager.initialize(context.getApplicationContext());
    }

    public void stop() {
        save();
    }

    /**
     * Does nothing while sends are running. With an empty queue it reports NOTIFY_FINISH at once;
     * otherwise it authorizes without retries.
     */
    public void resume() {
        if (!uploading) {
            if (uploads.isEmpty()) {
                notifyListeners(NOTIFY_FINISH);
            } else {
                auth(false);
            }
        }
    }

    /**
     * Same as resume, but authorization retries after errors; OneShotUploadService uses this path.
     */
    public void resumeFromBackground() {
        if (!uploading) {
            if (uploads.isEmpty()) {
                notifyListeners(NOTIFY_FINISH);
            } else {
                auth(true);
            }
        }
    }

    /**
     * Removes broken entries and resets the rest to AWAITING, so FAILED ones from an earlier run
     * are tried again. Until a token has been fetched, it runs AuthorizationTask with the stored
     * login and password and calls itself again on success. After that, freshToken stays true and
     * every call goes straight to upload.
     */
    @Deprecated
    private void auth(final boolean repeatable) {
        if (!uploading) {
            Iterator<UploadEntry> iterator = uploads.iterator();
            while (iterator.hasNext()) {
                UploadEntry entry = iterator.next();
                if (entry.isBroken()) {
                    iterator.remove();
                    continue;
                }
                entry.setState(UploadEntry.State.AWAITING);
            }
            if (!freshToken) {
                Log.w(TAG, "Token is old, request new token");
                final AuthorizationTask task = new AuthorizationTask(context,
                        new AuthorizationTask.OnCallbackHandler() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "Token updated");
                                freshToken = true;
                                auth(false);
                            }

                            @Override
                            public void onError(Exception e) {
                                Log.e(TAG, "Token is not updated: " + e.getMessage());
                                // With repeatable set, each error waits three seconds and tries
                                // again while the budget lasts. Otherwise the error is logged and
                                // reported, and NOTIFY_FINISH is sent.
                                if (repeatable && authCounter-- > 0) {
                                    try {
                                        Thread.sleep(3000);
                                        auth(true);
                                    } catch (InterruptedException ie) {
                                        ie.printStackTrace();
                                        Crashlytics.logException(e);
                                        notifyListeners(NOTIFY_FINISH);
                                    }
                                } else {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    notifyListeners(NOTIFY_FINISH);
                                }
                            }
                        });
                task.executeAsyncTask(new String[]{Settings.getInstance().getLogin(), Settings.getInstance().getPassword()});
            } else {
                upload();
            }
        } else {
            upload();
        }
    }

    /**
     * Starts a send for every entry that is neither broken nor past AWAITING; entries in other
     * states are left alone.
     */
    public void upload() {
        Log.i(TAG, "Started upload task by UploadManager for " + uploads.size() + " tasks");
        for (UploadEntry entry : uploads) {
            if (!entry.isBroken() && entry.getState() == UploadEntry.State.AWAITING) {
                upload(entry);
            }
        }
    }

    /**
     * Marks the entry UPLOADING and hands its file to Droppy. Progress and speed callbacks store
     * the value and post NOTIFY_UPDATE. Completion marks the entry COMPLETED and deletes the local
     * file, while failure marks it FAILED; both post NOTIFY_CLEARING so clearList runs on the
     * handler thread.
     */
    private void upload(final UploadEntry entry) {
        uploading = true;
        entry.setState(UploadEntry.State.UPLOADING);

        Droppy.getInstance().sendFile(
                entry.getFile(),
                new StatusListener() {
                    @Override
                    public void setPercent(int progress) {
                        Log.d(TAG, "Progress " + progress + " for " + entry.getName());
                        entry.setProgress(progress);
                        handler.obtainMessage(NOTIFY_UPDATE).sendToTarget();
                    }

                    @Override
                    public void setSpeed(long speed) {
                        Log.d(TAG, "Speed " + speed + " for " + entry.getName());
                        entry.setSpeed(speed);
                        handler.obtainMessage(NOTIFY_UPDATE).sendToTarget();
                    }
                },
                new Request.Listener<FileReceivedAnswer>() {
                    @Override
                    public void onResponse(FileReceivedAnswer answer) {
                        Log.i(TAG, "Completed " + entry.getName());
                        entry.setState(UploadEntry.State.COMPLETED);
                        handler.obtainMessage(NOTIFY_CLEARING).sendToTarget();
                        entry.getFile().delete();
                    }

                    @Override
                    public void onError(BoxError boxError) {
                        Log.e(TAG, "Failed " + entry.getName());
                        entry.setState(UploadEntry.State.FAILED);
                        handler.obtainMessage(NOTIFY_CLEARING).sendToTarget();
                    }
                });
    }

    /**
     * AWAITING entries are started, UPLOADING ones keep the run open, FAILED ones stay listed
     * without blocking the finish, and COMPLETED ones are removed. Example: [COMPLETED, UPLOADING,
     * FAILED] becomes [UPLOADING, FAILED] with no finish. When that upload fails too, the next
     * pass sees only FAILED entries, clears uploading and sends NOTIFY_FINISH.
     */
    private void clearList() {
        Iterator<UploadEntry> iterator = uploads.iterator();
        boolean finish = true;
        while (iterator.hasNext()) {
            UploadEntry entry = iterator.next();
            switch (entry.getState()) {
                case AWAITING:
                    upload(entry);
                    finish = false;
                    continue;
                case UPLOADING:
                    finish = false;
                case FAILED:
                    continue;
                case COMPLETED:
                    iterator.remove();
                    continue;
            }
        }
        notifyListeners(NOTIFY_UPDATE);
        save();
        if (finish) {
            uploading = false;
            notifyListeners(NOTIFY_FINISH);
        }
    }

    public synchronized static UploadManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public synchronized List<UploadEntry> getUploads() {
        return uploads;
    }

    /**
     * Appends and saves but starts no sends; resume begins them.
     */
    public void add(List<UploadEntry> uploads) {
        this.uploads.addAll(uploads);
        save();
    }

    /**
     * Listeners run synchronously on the calling thread, in registration order.
     */
    public synchronized void notifyListeners(int code) {
        for (UploadListener listener : listeners) {
            listener.onUploadUpdate(code);
        }
    }

    public boolean isUploading() {
        return uploading;
    }

    public void addListener(UploadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UploadListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /**
     * Commits the flag synchronously so it survives restarts; restoreUploads reads it back.
     */
    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        SharedPreferences store = context.getSharedPreferences(UPLOADS_STORE, Context.MODE_PRIVATE);
        store.edit().putBoolean(UPLOADS_WIFI, wifiOnly).commit();
    }

    public void schedule() {
        // do nothing at the moment
    }

    /**
     * Entries come back AWAITING with their saved progress; any whose file is gone are marked
     * broken and later dropped by auth.
     */
    private void restoreUploads() {
        SharedPreferences store = context.getSharedPreferences(UPLOADS_STORE, Context.MODE_PRIVATE);
        String json = store.getString(UPLOADS_LIST, null);
        wifiOnly = store.getBoolean(UPLOADS_WIFI, false);

        uploads.addAll(json == null ? UploadEntry.getEmptyList() : UploadEntry.fromJsonArray(json));
    }

    private void save() {
        SharedPreferences store = context.getSharedPreferences(UPLOADS_STORE, Context.MODE_PRIVATE);
        synchronized (uploads) {
            store.edit().putString(UPLOADS_LIST, UploadEntry.toJsonArray(uploads).toString()).commit();
        }
    }

    public boolean isWifiAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

}
