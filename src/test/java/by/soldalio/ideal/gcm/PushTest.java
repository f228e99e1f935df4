/*
 * Checks the path of a chat message push. The push arrives as the C2DM RECEIVE broadcast and is
 * handed to GcmService. With no chat screen open, it ends as a notification that opens
 * AuthorizationActivity. The test cannot rely on the service starting on its own, so it takes the
 * intent the receiver started and runs onHandleIntent directly. It then reads the posted
 * notification's text and the component its content intent targets.
 */
package by.soldalio.ideal.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import by.soldalio.ideal.activity.AuthorizationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void chatMessageWithNoOpenChatPostsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        // A device starts each run in a new process, with no chat screen open.
        GcmService.chatFragment = null;
        // The category is the app's package name. The flag, title and message extras make up the
        // chat push, and message must become the notification text.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("flag", "CHAT_NEW_MESSAGES").putExtra("title", "Менеджер").putExtra("message", "Новое сообщение"));
        shadowOf(Looper.getMainLooper()).idle();

        // The broadcast's visible effect is starting GcmService. Robolectric only records that
        // start, so the test builds the service from that intent and calls onHandleIntent itself.
        Intent delivered = shadowOf(app).getNextStartedService();
        assertEquals(GcmService.class.getName(), delivered.getComponent().getClassName());
        Robolectric.buildService(GcmService.class, delivered).create().get().onHandleIntent(delivered);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Новое сообщение", shadowOf(notification).getContentText().toString());
        assertEquals(AuthorizationActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
