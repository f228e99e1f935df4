/*
 * Message storage that ignores duplicates. Inserts first ask ChatMessageDao.isContains and skip
 * matching messages. Reads return the latest message, or the messages from a creation time onward,
 * without loading relations.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.ChatMessageDao;
import by.soldalio.ideal.model.dao.ChatMessage;

import java.util.List;

public class ChatMessageService extends BaseService<ChatMessage> {

	public ChatMessageService(Context context) {
		super(context, ChatMessageDao.class);
	}

	public void addMessage(ChatMessage entity) {
		lock();
		try {
			ChatMessageDao dao = getTransaction().createDao(ChatMessageDao.class);
			boolean isContains = dao.isContains(entity);
			// A duplicate ends the transaction without commit and leaves the entity's id
			// untouched.
			if (isContains) {
				clearTransaction(false);
				return;
			}
			long id = dao.create(entity);
			entity.setId(id);
			clearTransaction(true);
		} finally {
			unlock();
		}
	}

	/**
	 * All messages share one transaction and one commit. Only newly inserted ones get their
	 * generated id, so skipped duplicates keep whatever id they had.
	 */
	public void addMessages(List<ChatMessage> entitys) {
		lock();
		try {
			ChatMessageDao dao = getTransaction().createDao(ChatMessageDao.class);
			for (ChatMessage entity : entitys) {
				if (dao.isContains(entity)) {
					continue;
				}
				long id = dao.create(entity);
				entity.setId(id);
			}
			clearTransaction(true);
		} finally {
			unlock();
		}
	}

	public ChatMessage getLastMessage() {
		lock();
		try {
			ChatMessageDao dao = getTransaction().createDao(ChatMessageDao.class);
			ChatMessage result = dao.getLastMessage();
			clearTransaction(false);
			return result;
		} finally {
			unlock();
		}
	}

	/**
	 * Returns what readByStartCreationTime yields for the given start time, with no relation
	 * loading.
	 */
	public List<ChatMessage> getAllMessages(long startDateCreationTime) {
		lock();
		try {
			ChatMessageDao dao = getTransaction().createDao(ChatMessageDao.class);
			List<ChatMessage> result = dao.readByStartCreationTime(startDateCreationTime);
			clearTransaction(false);
			return result;
		} finally {
			unlock();
		}
	}

	@Override
	protected void loadRelations(ChatMessage entity) {
	}

	@Override
	protected void loadRelations(List<ChatMessage> entitys) {
	}

}
