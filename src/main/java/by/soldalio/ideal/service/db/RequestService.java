/*
 * Request storage scoped to the current login from Settings: every list read filters by that user.
 * Each loaded request has its user placeholder replaced by the full row from UserDAO. Saving
 * matches a request to stored rows by either its local id or its server id.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.RequestDAO;
import by.soldalio.ideal.dao.UserDAO;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Request;

import java.util.List;

public class RequestService extends BaseService<Request> {

	public RequestService(Context context) {
		super(context, RequestDAO.class);
	}

	@Override
	public List<Request> getAllModels() {
		lock();
		try {
			RequestDAO dao = getTransaction().createDao(RequestDAO.class);
			List<Request> models = dao.readAllByUser(Settings.getInstance().getLogin());
			loadRelations(models);
			clearTransaction(false);
			return models;
		} finally {
			unlock();
		}
	}

	/**
	 * The server and local variants differ only in the DAO query they use, and both load users the
	 * same way.
	 */
	public List<Request> getAllServerModels() {
		lock();
		try {
			RequestDAO dao = getTransaction().createDao(RequestDAO.class);
			List<Request> models = dao.readAllServerByUser(Settings.getInstance().getLogin());
			loadRelations(models);
			clearTransaction(false);
			return models;
		} finally {
			unlock();
		}
	}

	public List<Request> getAllLocalModels() {
		lock();
		try {
			RequestDAO dao = getTransaction().createDao(RequestDAO.class);
			List<Request> models = dao.readAllLocalByUser(Settings.getInstance().getLogin());
			loadRelations(models);
			clearTransaction(false);
			return models;
		} finally {
			unlock();
		}
	}

	@Override
	public void saveModel(Request model) {
		lock();
		try {
			RequestDAO dao = getTransaction().createDao(RequestDAO.class);
			// Both lookups run before any write. A local match updates in place. Otherwise a
			// server-id match adopts that row's local id and updates it, and with neither the row
			// is inserted and gets the new id. For example, with an unknown local id and server id
			// 42 stored under local id 7, the model becomes id 7 and is updated.
			Request oldServerModel = dao.readByServerId(model.getServerId());
			Request oldLocalModel = dao.read(model.getId());
			if( oldLocalModel != null){
				dao.update(model);
			}
			if( oldLocalModel == null && oldServerModel != null){
				model.setId(oldServerModel.getId());
				dao.update(model);
			}
			if( oldServerModel == null && oldLocalModel == null){
				long id = dao.create(model);
				model.setId(id);
			}
			clearTransaction(true);
		} finally {
			unlock();
		}
	}


	@Override
	protected void loadRelations(Request entity) {
		// Requires getUser() to be non-null and to carry at least the id. Whatever read returns
		// for that id replaces it.
		UserDAO userDAO = getTransaction().createDao(UserDAO.class);
		entity.setUser(userDAO.read(entity.getUser().getId()));
	}

	@Override
	protected void loadRelations(List<Request> entitys) {
		UserDAO userDAO = getTransaction().createDao(UserDAO.class);
		for (Request entity : entitys) {
			entity.setUser(userDAO.read(entity.getUser().getId()));
		}
	}

}
