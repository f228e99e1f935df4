/*
 * Resumes the upload queue from a background start. On each intent it creates the UploadManager
 * singleton if the process has none yet, then, unless sends are already running, calls
 * resumeFromBackground so that authorization retries after errors.
 */
package by.soldalio.ideal.background.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import by.soldalio.ideal.background.UploadManager;

public class OneShotUploadService extends IntentService {

    private UploadManager manager;

    public OneShotUploadService(String name) {
        super(name);
    }

    public OneShotUploadService() {
        super(OneShotUploadService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(UploadManager.TAG, "WiFi connection handled");
        if (UploadManager.getInstance() == null)
            UploadManager.initialize(getApplicationContext());
        manager = UploadManager.getInstance();
        if (!manager.isUploading())
            manager.resumeFromBackground();
    }
}
