/*
 * Stands in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging: a
 * registration id is made once per sender and kept on the device; pushes are RECEIVE intents
 * delivered to the app's receiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Unlike the real service, no network call is made: a random UUID, stored once per joined
     * sender list, serves as the registration id.
     */
    public String register(String... senderIds) throws IOException {
        SharedPreferences preferences = context.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE);
        String sender = TextUtils.join(",", senderIds);
        String id = preferences.getString(sender, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(sender, id).commit();
        }
        return id;
    }

    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) return null;
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
