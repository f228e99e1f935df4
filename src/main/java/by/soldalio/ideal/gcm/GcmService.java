/*
 * Receives push messages in the background, turns each into a GcmMessage and either posts a system
 * notification or, for chat messages while a chat screen is registered in the static chatFragment
 * field, asks that fragment to reload instead. onHandleIntent filters the message type and parses
 * the flag, process routes by flag, and sendNotification builds the notification only if the user
 * setting allows it. Every notification is posted under the same static id.
 */
package by.soldalio.ideal.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import by.soldalio.ideal.R;
import by.soldalio.ideal.activity.AuthorizationActivity;
import by.soldalio.ideal.fragment.ChatFragment;
import by.soldalio.ideal.model.Settings;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmService extends IntentService {

    /**
     * Set from outside this class; while non-null, new chat messages refresh this fragment instead
     * of notifying, so it has to be reset to null when the fragment goes away for chat
     * notifications to resume.
     */
    public static ChatFragment chatFragment = null;
    /**
     * Never changed here, so it stays 0 and each notify call replaces the previous notification
     * from this service.
     */
    private static int notificationId = 0;

    public GcmService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        // Empty extras or a null message type leave nothing to process; send-error and deleted
        // notices are dropped as well.
        if (!extras.isEmpty() && messageType != null) {
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    break;
                default:
                    Bundle b = intent.getExtras();
                    GcmMessage.Flag type;
                    // valueOf throws on a missing or unrecognised flag, for example a null flag
                    // raises NullPointerException, so such messages fall back to being treated as
                    // chat messages.
                    try {
                        type = GcmMessage.Flag.valueOf(b.getString("flag"));
                    } catch (Exception e) {
                        type = GcmMessage.Flag.CHAT_NEW_MESSAGES;
                    }
                    GcmMessage message = new GcmMessage(type, b.getString("title"), b.getString("message"));
                    process(message);
                    break;
            }
        }
        // Placed after the switch so it is reached for ignored message types as well as processed
        // ones.
        GcmReceiver.completeWakefulIntent(intent);
    }

    private void process(GcmMessage message) {
        switch (message.getFlag()) {
            case CHAT_NEW_MESSAGES:
                // With no chat screen registered, tapping the notification opens
                // AuthorizationActivity; FLAG_CANCEL_CURRENT cancels any earlier pending intent
                // with request code 0 so the new one replaces it.
                if (chatFragment == null) {
                    Intent intent = new Intent(this, AuthorizationActivity.class);
                    PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    sendNotification(message, pIntent);
                } else {
                    chatFragment.loadMessages();
                }
                break;
            case TASK_NEW_VISIT:
                // Visit notifications are posted without a content intent.
                sendNotification(message);
                break;
        }
    }

    private void sendNotification(GcmMessage message) {
        sendNotification(message, null);
    }

    private void sendNotification(GcmMessage message, PendingIntent intent) {
        try {
            // The user's setting gates every notification; when it is off the message is dropped
            // without any output.
            if (Settings.getInstance().isGcmEnabled()) {

                message.setId(notificationId);

                NotificationManager notificator = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(makeIcon())
                        .setContentTitle(message.getTitle())
                        .setTicker(message.getMessage())
                        .setContentText(message.getMessage())
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), makeIcon()))
                        .setAutoCancel(true);

                if (intent != null) {
                    builder.setContentIntent(intent);
                }

                notificator.notify(notificationId, builder.build());
            }
        } catch (Exception e) {
            // Any failure while building or posting is logged instead of ending the service.
            Crashlytics.logException(e);
        }
    }

    private int makeIcon() {
        // Lollipop and later get the silhouette drawable, earlier versions the launcher mipmap;
        // the same resource also supplies the large icon.
        boolean isSilhouette = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return isSilhouette ? R.drawable.ic_launcher_sil : R.mipmap.ic_launcher;
    }

    /**
     * Holder for one parsed push message: flag, title and text, plus the id assigned just before
     * posting.
     */
    public static class GcmMessage {
        private Flag flag;
        private String title;
        private String message;
        private int id;

        public GcmMessage(Flag flag, String title, String message) {
            setFlag(flag);
            setTitle(title);
            setMessage(message);
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Flag getFlag() {
            return flag;
        }

        public void setFlag(Flag flag) {
            this.flag = flag;
        }

        public enum Flag {
            CHAT_NEW_MESSAGES, TASK_NEW_VISIT
        }
    }
}
