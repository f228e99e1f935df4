/*
 * One record saying that a user has viewed one entity, keyed by the entity's class name, the
 * entity's id and the user name. Its own Entity id is separate from entityId.
 */
package by.soldalio.ideal.model.dao;

/**
 * Records that a user has viewed the entity of the given class and id.
 */
public class ViewedEntity extends Entity {

    /**
     * The class is held as a string, so the record names the viewed type without holding a
     * reference to the object.
     */
    private String entityClass;
    private long entityId;
    private String userName;

    public ViewedEntity() {
    }

    /**
     * Fills the three key fields; the empty constructor leaves them null or 0.
     */
    public ViewedEntity(String entityClass, long entityId, String userName) {
        this.entityClass = entityClass;
        this.entityId = entityId;
        this.userName = userName;
    }

    public String getEntityClass() {
        return entityClass;
    }

    public void setEntityClass(String entityClass) {
        this.entityClass = entityClass;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
