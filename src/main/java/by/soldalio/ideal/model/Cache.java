/*
 * Keeps one process-wide map from an Entity subclass to the list last stored for it. getInstance
 * creates the single instance lazily. updateCache swaps in a whole list and getCache hands back
 * that same list. getModelById scans the list for an id, and clearNomenclatureQuantity zeroes
 * quantities on the cached Good objects in place.
 */
package by.soldalio.ideal.model;

import by.soldalio.ideal.model.dao.Entity;
import by.soldalio.ideal.model.dao.Good;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {

  private static volatile Cache INSTANCE;

  private Map<Class<? extends Entity>, List<? extends Entity>> cache = new ConcurrentHashMap<Class<? extends Entity>, List<? extends Entity>>();

  private Cache() {}

  public static Cache getInstance() {
    if (INSTANCE == null) {
      // The lock is taken on the Settings class monitor. INSTANCE is volatile, so the second null
      // check sees a fully built object.
      synchronized (Settings.class) {
        if (INSTANCE == null) {
          INSTANCE = new Cache();
        }
      }
    }

    return INSTANCE;
  }

  @SuppressWarnings("unchecked")
  public <T extends Entity> List<T> getCache(Class<T> cacheClass) {
    // The unchecked cast holds only because updateCache always stores a list whose element type
    // matches its class key.
    return (List<T>) cache.get(cacheClass);
  }

  public void clearNomenclatureQuantity() {
    @SuppressWarnings("unchecked")
    final List<Good> list = (List<Good>) cache.get(Good.class);
    if (list != null) {
      for (Good good : list)
        good.setQuantity(0);
    }
  }

  public <T extends Entity> void updateCache(Class<T> cacheClass, List<T> cacheObjects) {
    cache.put(cacheClass, cacheObjects);
  }

  /**
   * Linear scan that returns the first entity whose id matches. It returns null when nothing was
   * stored for the class, the list is empty or no id matches. With ids [3, 7, 7], looking up 7
   * returns the first 7.
   */
  public <T extends Entity> T getModelById(Class<T> modelClass, long modelId) {
    List<T> cached = this.getCache(modelClass);

    if (cached != null && !cached.isEmpty()) {
      Iterator<T> iterator = cached.iterator();
      while (iterator.hasNext()) {
        T entity = iterator.next();
        if (entity.getId() == modelId) {
          return entity;
        }
      }
    }

    return null;
  }
}
