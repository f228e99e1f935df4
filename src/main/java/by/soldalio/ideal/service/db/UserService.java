/*
 * User storage with server-supplied ids. It adds queries for organizations and for the contacts
 * under one organization, and users have no relations to load.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.UserDAO;
import by.soldalio.ideal.model.dao.User;

import java.util.List;

public class UserService extends BaseServerIdService<User> {

	public UserService(Context context) {
		super(context, UserDAO.class);
	}

	public List<User> getAllOrganizations() {
		lock();
		try {
			UserDAO dao = getTransaction().createDao(UserDAO.class);
			List<User> models = dao.readOrganizations();
			loadRelations(models);
			clearTransaction(false);
			return models;
		} finally {
			unlock();
		}
	}

	/**
	 * Contacts are selected by the parent's server id, which is passed straight to the DAO.
	 */
	public List<User> getContaktsOrganization(long parent_serverId) {
		lock();
		try {
			UserDAO dao = getTransaction().createDao(UserDAO.class);
			List<User> models = dao.readContaktsOrganization(parent_serverId);
			loadRelations(models);
			clearTransaction(false);
			return models;
		} finally {
			unlock();
		}
	}

	@Override
	protected void loadRelations(User entity) {
	}

	@Override
	protected void loadRelations(List<User> entitys) {
	}

	/**
	 * Same upsert as the inherited saveModel: existence is checked by id, and the model keeps its
	 * own id because create's result is not stored.
	 */
	@Override
	public void saveModel(User model) {
		lock();
		try {
			UserDAO dao = getTransaction().createDao(UserDAO.class);
			User oldModel = dao.read(model.getId());
			if (oldModel == null) {
				dao.create(model);
			} else {
				dao.update(model);
			}
			clearTransaction(true);
		} finally {
			unlock();
		}
	}

}
