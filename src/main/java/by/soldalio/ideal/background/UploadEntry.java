/*
 * Models one file queued for upload: its path, its anketa id, live progress and speed, a broken
 * flag and a lifecycle state. UploadManager changes entries from its send callbacks and persists
 * them through toJsonArray and fromJsonArray. Only path, anketa and progress are written, so
 * restored entries start AWAITING with speed 0.
 */
package by.soldalio.ideal.background;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadEntry {

    private String path;
    private long anketaId;
    /**
     * Progress and speed are written from upload callbacks and read by listeners on other threads;
     * volatile makes each read see the latest write.
     */
    private volatile long progress = 0;
    private volatile long speed = 0;
    private String name;
    private boolean broken = false;
    private File file;
    private State state = State.AWAITING;

    /**
     * The file's existence is checked only here, so a file deleted later is not flagged until
     * setBroken is called.
     */
    public UploadEntry(String path, long anketaId) {
        this.path = path;
        this.anketaId = anketaId;
        file = new File(path);
        name = file.getName();
        if (!file.exists()) broken = true;
    }

    public String getPath() {
        return path;
    }

    public long getAnketaId() {
        return anketaId;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public boolean isBroken() {
        return broken;
    }

    public void setBroken(boolean broken) {
        this.broken = broken;
    }

    /**
     * The manager moves an entry from AWAITING to UPLOADING, then to COMPLETED or FAILED, and
     * resets every surviving entry to AWAITING before a new run.
     */
    public enum State {
        AWAITING, UPLOADING, COMPLETED, FAILED
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized void setState(State state) {
        this.state = state;
    }

    public static final String PATH = "path";
    public static final String ANKETA = "anketa";
    public static final String PROGRESS = "progress";
    public static final String SPEED = "speed";

    /**
     * Needs path, anketa and progress keys; if any is missing or mistyped, the JSONException is
     * logged and null is returned. Example: {"path":"/x/a.jpg","anketa":5,"progress":40} gives
     * name a.jpg, progress 40, state AWAITING.
     */
    public static UploadEntry fromJson(String json) {
        UploadEntry entry = null;
        try {
            JSONObject object = new JSONObject(json);
            entry = new UploadEntry(object.getString(PATH), object.getLong(ANKETA));
            entry.setProgress(object.getLong(PROGRESS));
        } catch (JSONException e) {
            e.printStackTrace();
            entry = null;
        }
        return entry;
    }

    /**
     * Each element is read as a string and parsed by fromJson, and entries that parse to null are
     * skipped; if the array itself fails, the entries gathered so far are returned.
     */
    public static List<UploadEntry> fromJsonArray(String string) {
        List<UploadEntry> uploads = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(string);
            for (int i = 0; i < array.length(); i++) {
                UploadEntry entry = UploadEntry.fromJson(array.getString(i));
                if (entry != null) {
                    uploads.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uploads;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(PATH, path);
            object.put(ANKETA, anketaId);
            object.put(PROGRESS, progress);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    public static JSONArray toJsonArray(List<UploadEntry> uploads) {
        JSONArray array = new JSONArray();
        for (UploadEntry entry : uploads) {
            array.put(entry.toJson());
        }
        return array;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static List<UploadEntry> getEmptyList() {
        return new ArrayList<>();
    }

}
