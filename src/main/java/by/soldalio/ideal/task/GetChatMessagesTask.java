/*
 * Fetches chat messages newer than a start time and stores them in the local chat message store.
 * The start time is the later of TimeUtil's start date and the date of the last stored message;
 * the server request carries it formatted as server time. Received messages are sorted, saved, and
 * their count published, so onProgressUpdate calls onMessagesUpdate only when at least one message
 * arrived. Errors are only printed and reach no callback.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.comparator.ChatMessageComparator;
import by.soldalio.ideal.model.dao.ChatMessage;
import by.soldalio.ideal.model.net.GetChatEntity;
import by.soldalio.ideal.service.db.ChatMessageService;
import by.soldalio.ideal.service.net.ChatService;
import by.soldalio.ideal.util.TimeUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GetChatMessagesTask extends BaseServerTask<Void, Integer, Void> {

    private ChatMessageComparator comparator = new ChatMessageComparator();
    private OnCallbackHandler callbackHandler;
    /**
     * Reset at the start of each doInBackground, so it never carries over between runs.
     */
    private long lastRequestTime;

    public GetChatMessagesTask(Context context, OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
    }


    @Override
    protected Void doInBackground(Void... params) {
        lastRequestTime = TimeUtil.getStartMessageDate().getTime();
        ChatService chatService = new ChatService(context);
        ChatMessageService chatMessageService = new ChatMessageService(context);

        ChatMessage lastStoredMessage = chatMessageService.getLastMessage();
        if (lastStoredMessage != null) {
            // Uses the later of the two times: if the start date is 1000 ms and the last stored
            // message is at 5000 ms, the request asks from 5000.
            lastRequestTime = Math.max(lastRequestTime, lastStoredMessage.getDate().getTime());
        }
        Date requestDate = new Date();
        requestDate.setTime(lastRequestTime);

        GetChatEntity entry = new GetChatEntity();
        fillEntryMetadata(entry);
        entry.setDate(TimeUtil.formatServerTime(requestDate));
        try {
            List<ChatMessage> messages = chatService.getChatMessages(entry);
            // After sorting with ChatMessageComparator, the last element is taken as the newest
            // message for lastRequestTime.
            Collections.sort(messages, comparator);
            if (!messages.isEmpty()) {
                chatMessageService.addMessages(messages);
                ChatMessage lastMessage = messages.get(messages.size() - 1);
                lastRequestTime = lastMessage.getDate().getTime();
            }
            // Publishes zero for an empty result; a failed request publishes nothing.
            publishProgress(messages.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (!isCancelled() && progress.length != 0) {
            // A count of zero triggers no callback, so the handler hears only about runs that
            // stored messages.
            if (progress[0] != 0 && callbackHandler != null)
                callbackHandler.onMessagesUpdate();
        }
    }

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onMessagesUpdate();
    }

}
