/*
 * Extends the generic DAO with per-user task queries: active and today's tasks, counts of new,
 * today's and completed-today tasks, and disposal of tasks listed as removed.
 */
package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.Task;

import java.util.List;

public interface TaskDAO extends DAO<Task>{

    public List<Task> readlAllActiveTask(String user);

    public List<Task> readlAllTodayTask(String user);

    public void disposeRemovedTasks(String user, List<Long> removedTasks);

    public int getNewTaskCount(String owner);
    
    public int getTodayTaskCount(String user);
    
    public int getCompletedTodayTaskCount(String user);

}
