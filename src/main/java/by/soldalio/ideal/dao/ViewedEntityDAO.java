/*
 * Tracks which entities a user has viewed: a check for one entity by type name, user and id, and a
 * count of new objects among a given list.
 */
package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.Entity;
import by.soldalio.ideal.model.dao.ViewedEntity;

import java.util.List;

public interface ViewedEntityDAO extends DAO<ViewedEntity>{

    public boolean isViewed(String entityName, String user, long entityId);
    
    public int getNewObjectCount(String entityName, String user, List<Entity> entitys);
}
