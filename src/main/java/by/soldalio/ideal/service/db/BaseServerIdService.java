/*
 * Variant of BaseService whose save keeps the id already set on the model instead of taking the
 * one the DAO generates.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.DAO;
import by.soldalio.ideal.model.dao.Entity;

public abstract class BaseServerIdService<T extends Entity> extends BaseService<T> {

	public BaseServerIdService(Context context, Class<? extends DAO<? extends T>> daoClass) {
		super(context, daoClass);

	}

	@Override
	public void saveModel(T model) {
		lock();
		try {
			DAO<T> dao = (DAO<T>) getTransaction().createDao(daoClass);
			// Insert or update is chosen by looking the id up first. The value returned by create
			// is ignored, so the caller must set the id before saving.
			T oldModel = dao.read(model.getId());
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
