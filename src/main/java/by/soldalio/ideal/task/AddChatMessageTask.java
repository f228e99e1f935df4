/*
 * Sends one chat message, params[0], to the server in the background and reports the result:
 * onFinish on success, or onError with the exception exactly as thrown.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.model.net.AddMessageEntry;
import by.soldalio.ideal.service.net.ChatService;

public class AddChatMessageTask extends BaseServerTask<String, Void, Void> {

    private OnCallbackHandler callbackHandler;

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onFinish();
    }

    public AddChatMessageTask(Context context, OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
    }

    @Override
    protected Void doInBackground(String... params) {
        AddMessageEntry entry = new AddMessageEntry();

        // Stamps the entry with a fresh id, the current position and a timestamp before the text
        // is set.
        fillEntryMetadata(entry);
        entry.setMessage(params[0]);

        ChatService service = new ChatService(context);

        try {
            service.sendMessage(entry);
        } catch (Exception e) {
            this.e = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Skipped when the task was cancelled or no handler was given.
        if (!isCancelled() && callbackHandler != null) {
            if (e == null) {
                callbackHandler.onFinish();
            } else {
                callbackHandler.onError(e);
            }
        }
    }
}
