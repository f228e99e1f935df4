/*
 * Shows the chat as a list backed by locally stored messages and sends new ones. On view creation
 * it loads stored messages from a start time, remembers the time of the newest one in
 * lastUpdateTime, and scrolls to the end. Each loadMessages run starts GetChatMessagesTask, and
 * its callback appends messages read from lastUpdateTime and moves that mark forward. While
 * resumed, the fragment stores itself in the static GcmService.chatFragment field and clears it in
 * onPause.
 */
package by.soldalio.ideal.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.AdjustableModelAdapter;
import by.soldalio.ideal.gcm.GcmService;
import by.soldalio.ideal.model.dao.ChatMessage;
import by.soldalio.ideal.service.db.ChatMessageService;
import by.soldalio.ideal.task.AddChatMessageTask;
import by.soldalio.ideal.task.GetChatMessagesTask;
import by.soldalio.ideal.util.MessageUtil;
import by.soldalio.ideal.util.TimeUtil;

import java.util.List;

public class ChatFragment extends Fragment {

    private ChatMessageService localService;
    private EditText messageEditText;
    private ImageView sendMessageImageView;
    private ProgressBar sendMessageProgress;
    private ListView chatList;
    private AdjustableModelAdapter<ChatMessage> chatAdapter;
    /**
     * True while the last item is visible; it decides whether newly appended messages are scrolled
     * into view.
     */
    private boolean autorefreshChatList;
    /**
     * Time in milliseconds of the newest local message, or of the start message date when none is
     * stored.
     */
    private long lastUpdateTime;

    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageEditText = (EditText) view.findViewById(R.id.chatMessageEditText);
        sendMessageImageView = (ImageView) view.findViewById(R.id.sendMessageImageView);
        sendMessageProgress = (ProgressBar) view.findViewById(R.id.sendProgressBar);

        chatList = (ListView) view.findViewById(R.id.chatListView);
        chatList.setSelected(false);

        localService = new ChatMessageService(getActivity());
        List<ChatMessage> messageList;
        messageList = localService.getAllMessages(TimeUtil.getStartMessageDate().getTime());

        ChatMessage lastMessage = localService.getLastMessage();
        // With no stored messages the mark falls back to the same start time used for the first
        // load.
        lastUpdateTime = lastMessage != null ? lastMessage.getDate().getTime() : TimeUtil.getStartMessageDate().getTime();

        chatAdapter = new AdjustableModelAdapter<ChatMessage>(getActivity(), messageList, R.layout.fragment_item_chat_message);
        chatList.setAdapter(chatAdapter);
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Example: with 20 items, first visible 15 and 5 visible, 15 + 5 = 20, so autorefresh
            // is on; scrolling up to first visible 10 gives 15 and turns it off.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // keep following new messages only while the list is scrolled to the bottom
                autorefreshChatList = ((firstVisibleItem + visibleItemCount) == totalItemCount);
            }
        });
        chatList.setSelection(chatAdapter.getCount() - 1);
        // Starts true because the list was just positioned on its last item.
        autorefreshChatList = true;
        sendMessageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static field points at this fragment only between onResume and onPause.
        GcmService.chatFragment = this;
        loadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        GcmService.chatFragment = null;
    }


    public void loadMessages() {
        new GetChatMessagesTask(getActivity(), new GetChatMessagesTask.OnCallbackHandler() {

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onMessagesUpdate() {
                // The read uses the mark as it stood before this update, and the mark then moves
                // to the newest message so the next update starts from there.
                List<ChatMessage> newMessages = localService.getAllMessages(lastUpdateTime);
                ChatMessage lastMessage = localService.getLastMessage();
                lastUpdateTime = lastMessage != null ? lastMessage.getDate().getTime() : TimeUtil.getStartMessageDate().getTime();
                chatAdapter.addAll(newMessages);
                if (autorefreshChatList) {
                    chatList.setSelection(chatAdapter.getCount() - 1);
                } else {
                    // When the user has scrolled up, the list is only refreshed, so their position
                    // is kept.
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }).executeAsyncTask();
    }

    private void sendMessage() {

        // Empty input is ignored and no task is started.
        if (messageEditText.getText().length() != 0) {
            // Disables the field and hides the send button so the same text can't be edited or
            // sent again while the task runs.
            lockSendElements();
            AddChatMessageTask addMessageTask = new AddChatMessageTask(getActivity(), new AddChatMessageTask.OnCallbackHandler() {
                @Override
                public void onError(Exception e) {
                    // On failure the controls come back with the text still in the field, so the
                    // user can send it again.
                    unlockSendElements();
                    MessageUtil.showMessage(e.getMessage(), getActivity());
                }

                @Override
                public void onFinish() {
                    unlockSendElements();
                    // The field is cleared only after a successful send, and the reload then picks
                    // up the new message.
                    messageEditText.setText(null);
                    loadMessages();
                }
            });
            // The text is read while the field is already disabled, so it can't change before the
            // task gets it.
            addMessageTask.executeAsyncTask(messageEditText.getText().toString());
        }

    }

    private void lockSendElements() {
        messageEditText.setEnabled(false);
        sendMessageImageView.setVisibility(View.INVISIBLE);
        sendMessageProgress.setVisibility(View.VISIBLE);
    }

    private void unlockSendElements() {
        messageEditText.setEnabled(true);
        sendMessageImageView.setVisibility(View.VISIBLE);
        sendMessageProgress.setVisibility(View.INVISIBLE);
    }

}
