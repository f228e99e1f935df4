/*
 * One visit of a task: the shop visited, an order number, a status that reuses Task.Status, a
 * comment, and the list of report questions. It holds a reference back to its task, whose stage
 * list contains it, so the two point at each other.
 */
package by.soldalio.ideal.model.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * One visit of a task: its shop, its status (a Task.Status) and its report questions.
 */
public class Stage extends Entity {

    private int order;
    /**
     * Task.getCompletedStagesCount counts stages whose status is TASK_CLOSED, so setting it here
     * changes the owning task's local status.
     */
    private Task.Status status;
    private String comment;
    private User shop;
    private Task task;
    /**
     * Starts as an empty list, so getReport is non-null unless setReport(null) is called;
     * setReport replaces the list without copying it.
     */
    private List<Anketa> report = new ArrayList<Anketa>();

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Task.Status getStatus() {
        return status;
    }

    public void setStatus(Task.Status status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public User getShop() {
        return shop;
    }

    public void setShop(User shop) {
        this.shop = shop;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public List<Anketa> getReport() {
        return report;
    }

    public void setReport(List<Anketa> report) {
        this.report = report;
    }
}
