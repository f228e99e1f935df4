package by.soldalio.ideal.model.dao;

import java.io.Serializable;

/**
 * Base of the stored models. Two entities are equal when they have the same class and id.
 */
public abstract class Entity implements Serializable {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Entity) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
