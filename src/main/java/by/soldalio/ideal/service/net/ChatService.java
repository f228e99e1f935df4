/*
 * Wraps two chat calls over the inherited query pipeline: posting a message, where only errors
 * matter, and fetching a conversation, where each message element is flattened into a ChatMessage.
 * Each call runs executeQuery, createResponseDocument and handleErrors in that order, so parsing
 * starts only after the error check returns.
 */
package by.soldalio.ideal.service.net;

import android.content.Context;

import by.soldalio.ideal.model.dao.ChatMessage;
import by.soldalio.ideal.model.net.AddMessageEntry;
import by.soldalio.ideal.model.net.GetChatEntity;
import by.soldalio.ideal.util.TimeUtil;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChatService extends QueryService {

    public ChatService(Context context) {
        super(context);
    }

    public void sendMessage(AddMessageEntry entry) throws Exception {
        InputStream result = executeQuery(createData(entry));
        Document document = createResponseDocument(result);
        handleErrors(entry.getEntryId(), document);
    }

    public List<ChatMessage> getChatMessages(GetChatEntity entry) throws Exception {
        InputStream result = executeQuery(createData(entry));

        Document document = createResponseDocument(result);
        handleErrors(entry.getEntryId(), document);

        List<ChatMessage> messages = new ArrayList<>();
        // getElementsByTagName finds message elements at any depth and returns them in document
        // order, so the list keeps the server's ordering.
        NodeList messagesNodes = document.getElementsByTagName(AnswerTag.MESSAGE);
        for (int i = 0; i < messagesNodes.getLength(); i++) {
            messages.add(parceMessage(messagesNodes.item(i).getChildNodes()));
        }
        return messages;
    }

    /**
     * Maps each child node name to its text, so a repeated child keeps only its last value and a
     * missing author or text is set as null; a ParseException from TimeUtil.parseServerTime
     * propagates and aborts the whole list.
     */
    private ChatMessage parceMessage(NodeList nodes) throws ParseException {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            values.put(node.getNodeName(), node.getTextContent());
        }

        ChatMessage message = new ChatMessage();
        message.setAuthor(values.get(ChatService.AnswerTag.MESSAGE_AUTHOR));

        String strDate = values.get(ChatService.AnswerTag.MESSAGE_DATE);
        message.setDate(TimeUtil.parseServerTime(strDate));

        message.setMessage(values.get(ChatService.AnswerTag.MESSAGE_TEXT));
        return message;
    }

    public class AnswerTag extends QueryService.AnswerTag {

        public static final String MESSAGE = "message";
        public static final String MESSAGE_AUTHOR = "author";
        public static final String MESSAGE_DATE = "date";
        public static final String MESSAGE_TEXT = "text";
    }
}
