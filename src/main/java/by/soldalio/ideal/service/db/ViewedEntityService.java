/*
 * Records per user which entities have been viewed, keyed by the entity's class name, its id and
 * the login from Settings. setViewed builds such a record, and saveModel stores it only when no
 * matching record exists. getNewObjectCount and isViewed query the same key.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.ViewedEntityDAO;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Entity;
import by.soldalio.ideal.model.dao.ViewedEntity;

import java.util.List;

public class ViewedEntityService extends BaseServerIdService<ViewedEntity> {

	public ViewedEntityService(Context context) {
		super(context, ViewedEntityDAO.class);
	}

	@Override
	protected void loadRelations(ViewedEntity entity) {
	}

	@Override
	protected void loadRelations(List<ViewedEntity> entitys) {
	}

	public int getNewObjectCount(List<Entity> entitys) {
		int result = 0;
		// An empty list returns 0 before the lock is taken. Otherwise the first element's class
		// name is used for the whole list, so the list should hold one entity type.
		if (entitys.size() < 1) {
			return 0;
		}
		String entityName = entitys.get(0).getClass().getName();
		String user = Settings.getInstance().getLogin();

		lock();
		try {
			ViewedEntityDAO dao = getTransaction().createDao(ViewedEntityDAO.class);
			result = dao.getNewObjectCount(entityName, user, entitys);
			clearTransaction(false);
			return result;
		} finally {
			unlock();
		}
	}

	public boolean isViewed(Entity entity){
		String entityName = entity.getClass().getName();
		String user = Settings.getInstance().getLogin();
		long entityId = entity.getId();

		boolean result = false;

		lock();
		try {
			ViewedEntityDAO dao = getTransaction().createDao(ViewedEntityDAO.class);
			result = dao.isViewed(entityName, user, entityId);
			clearTransaction(false);
			return result;
		} finally {
			unlock();
		}

	}
	/**
	 * Checks a ready record by its own fields rather than by the current login.
	 */
	private boolean isViewed(ViewedEntity viewedEntity){
		String entityName = viewedEntity.getEntityClass();
		String user = viewedEntity.getUserName();
		long entityId = viewedEntity.getEntityId();

		boolean result = false;

		lock();
		try {
			ViewedEntityDAO dao = getTransaction().createDao(ViewedEntityDAO.class);
			result = dao.isViewed(entityName, user, entityId);
			clearTransaction(false);
			return result;
		} finally {
			unlock();
		}

	}

	public void setViewed(Entity entity) {
		ViewedEntity viewedEntity = new ViewedEntity(entity.getClass().getName(), entity.getId(), Settings
				.getInstance().getLogin());
		saveModel(viewedEntity);
	}
	@Override
	public void saveModel(ViewedEntity model) {
		// The existence check takes the lock and finishes on its own before the save takes the
		// lock. The reentrant lock lets super.saveModel lock again on this thread, and its unlock
		// leaves the outer hold in place.
		if( isViewed(model)){
			return;
		}
		lock();
		try {
			super.saveModel(model);
		} finally {
			unlock();
		}
	}

}
