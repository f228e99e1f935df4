/*
 * Extends the generic DAO with chat queries: messages newer than a given time, a duplicate check
 * for a message, and the newest stored message.
 */
package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.ChatMessage;

import java.util.List;

public interface ChatMessageDao extends DAO<ChatMessage> {

    public List<ChatMessage> readByStartCreationTime(long time);

    public boolean isContains(ChatMessage message);

    public ChatMessage getLastMessage();
}
