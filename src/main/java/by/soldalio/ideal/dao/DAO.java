/*
 * Declares the basic persistence operations shared by the entity stores: create returning the new
 * id, read, update and delete by id, bulk delete by ids, and reading everything.
 */
package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.Entity;

import java.util.Collection;
import java.util.List;

public interface DAO<T extends Entity> {

    public long create(T entity);

    public T read(long id);

    public void update(T entity);

    public void delete(long id);
    
    public void deleteByIds(Collection<Long> ids);

    public List<T> readAll();
}
