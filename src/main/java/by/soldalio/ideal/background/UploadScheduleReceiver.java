/*
 * Reacts to any broadcast it receives by starting OneShotUploadService through
 * startWakefulService, which takes a wake lock before starting the service, whatever the intent's
 * action or extras.
 */
package by.soldalio.ideal.background;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import by.soldalio.ideal.background.service.OneShotUploadService;

public class UploadScheduleReceiver extends WakefulBroadcastReceiver {

    public static final String ACTION = "by.soldalio.ideal.ONE_SHOT_UPLOAD";

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(context, OneShotUploadService.class));
    }
}
