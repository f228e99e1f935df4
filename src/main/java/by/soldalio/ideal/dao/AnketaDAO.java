/*
 * Adds to the generic DAO operations for reading and for deleting every Anketa that belongs to one
 * stage id.
 */
package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.Anketa;

import java.util.List;

public interface AnketaDAO extends DAO<Anketa> {

    public List<Anketa> readByStage(long stageId);
    
    public void  removeByStage(long stageId);
}
