/*
 * Orders chat messages by date, oldest first, for sorting; both messages need a non-null date.
 */
package by.soldalio.ideal.comparator;

import by.soldalio.ideal.model.dao.ChatMessage;

import java.util.Comparator;

public class ChatMessageComparator implements Comparator<ChatMessage> {

	@Override
	public int compare(ChatMessage lhs, ChatMessage rhs) {
		return lhs.getDate().compareTo(rhs.getDate());
	}
}
