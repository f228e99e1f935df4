/*
 * Adds to the generic DAO reading and removing all stages that belong to one task id.
 */
package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.Stage;

import java.util.List;

public interface StageDAO extends DAO<Stage>{

    public List<Stage> readByTask(long taskId);
    
    public void removeByTask(long taskId);
   
}
