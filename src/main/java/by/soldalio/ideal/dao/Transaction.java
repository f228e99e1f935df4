/*
 * Declares a unit of work that can be committed, rolled back and closed, and that hands out DAOs
 * of a requested class.
 */
package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.Entity;

public interface Transaction {

    public void commit();
    
    public void rollback();
    
    public void close();
    
    public <T extends DAO<? extends Entity>> T createDao(Class<T> daoClass);  
}
