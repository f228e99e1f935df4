package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.Entity;
import by.soldalio.ideal.model.dao.ViewedEntity;

import java.util.List;

public interface ViewedEntityDAO extends DAO<ViewedEntity>{

    public boolean isViewed(String user, String entityName, long entityId);
    
    /**
     * Counts the given entities for one user and entity name.
     */
    public int getNewObjectCount(String user, String entityName, List<Entity> entitys);
}
