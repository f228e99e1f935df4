/*
 * Generic store access for one entity type. Each public method takes the class-wide lock, opens a
 * transaction lazily through getTransaction and builds the DAO for daoClass from it. It ends with
 * clearTransaction, which commits only for writes. Reads pass their results through the abstract
 * loadRelations hooks while the same transaction is still open, so subclasses can query related
 * DAOs inside it. unlock closes any transaction left open by an exception before it releases the
 * lock.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.DAO;
import by.soldalio.ideal.dao.Transaction;
import by.soldalio.ideal.dao.TransactionFactory;
import by.soldalio.ideal.model.dao.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseService<T extends Entity> {

	protected Context context;
	protected Class<? extends DAO<?>> daoClass;
	private Transaction transaction;
	/**
	 * Static, so every instance of every service subclass serialises on one lock. Being reentrant,
	 * it lets a locked method call another locked method on the same thread.
	 */
	protected static Lock lock = new ReentrantLock();

	public BaseService(Context context, Class<? extends DAO<? extends T>> daoClass) {
		this.context = context;
		this.daoClass = daoClass;
	}

	/**
	 * Returns null when no row has the id, and relations are loaded only for a found model.
	 */
	public T getModel(long id) {
		lock();
		try {
			DAO<T> dao = (DAO<T>) getTransaction().createDao(daoClass);
			T model = dao.read(id);
			if (model != null) {
				loadRelations(model);
			}
			clearTransaction(false);
			return model;
		} finally {
			unlock();
		}
	}

	public List<T> getAllModels() {
		lock();
		try {
			DAO<T> dao = (DAO<T>) getTransaction().createDao(daoClass);
			List<T> models = dao.readAll();
			loadRelations(models);
			clearTransaction(false);
			return models;
		} finally {
			unlock();
		}
	}

	public void saveModel(T model) {
		lock();
		try {
			DAO<T> dao = (DAO<T>) getTransaction().createDao(daoClass);
			// Insert or update is decided by reading the id first. On insert, the DAO-generated id
			// is written back into the model.
			T oldModel = dao.read(model.getId());
			if (oldModel == null) {
				long id = dao.create(model);
				model.setId(id);
			} else {
				dao.update(model);
			}
			clearTransaction(true);
		} finally {
			unlock();
		}
	}

	public void removeModels(Collection<T> models) {
		lock();
		try {
			DAO<T> dao = (DAO<T>) getTransaction().createDao(daoClass);
			List<Long> ids = new ArrayList<Long>();
		
			// Ids are deleted in chunks of at most 900 over steps + 1 calls. For 1900 models steps
			// is 2, giving the ranges 0-900, 900-1800 and 1800-1900. When the size is a multiple
			// of 900, zero included, the last call receives an empty sublist.
			int steps = models.size() / 900;
			for (T model : models) {
				ids.add(model.getId());
			}
			for (int i = 0; i <= steps; i++) {
				int offset = 900 * i;
				List<Long> forRemove;
				if( i == steps){
					forRemove = ids.subList(offset, ids.size());
				}else{
					forRemove = ids.subList(offset, offset + 900);
				}
				dao.deleteByIds(forRemove);
			}
		
		
			clearTransaction(true);
		} finally {
			unlock();
		}
	}
	public void removeModel(T model) {
		lock();
		try {
			DAO<T> dao = (DAO<T>) getTransaction().createDao(daoClass);
			dao.delete(model.getId());
			clearTransaction(true);
		} finally {
			unlock();
		}
	}

	/**
	 * Called with the lock held and the transaction open, so implementations get related DAOs from
	 * getTransaction and fill in referenced objects.
	 */
	protected abstract void loadRelations(T entity);

	protected abstract void loadRelations(List<T> entitys);

	protected void lock() {
		lock.lock();
	}

	/**
	 * A transaction that a failed operation left open is closed without commit first.
	 */
	protected void unlock() {
		if (transaction != null) {
			clearTransaction(false);
		}
		lock.unlock();
	}

	/**
	 * A new transaction is created on first use after each clearTransaction, so all DAO calls
	 * within one locked operation share one transaction.
	 */
	protected Transaction getTransaction() {
		if (transaction == null) {
			transaction = TransactionFactory.createTransaction(context);
		}
		return transaction;
	}

	/**
	 * Must follow getTransaction in the same operation, because the field is used without a null
	 * check. Resetting it to null is what lets unlock tell that an operation finished.
	 */
	protected void clearTransaction(boolean commit) {
		if (commit) {
			transaction.commit();
		}
		transaction.close();
		transaction = null;
	}

}
