/*
 * A task with its dates, statuses and ordered stages. getLocalStatus derives a display state from
 * the server status, the end date compared with the current time, and the count of closed stages.
 * That state is not stored, so the same object can report a different state later when no field
 * has changed.
 */
package by.soldalio.ideal.model.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Task extends Entity {

    /**
     * Stored and sent by name.
     */
    public enum Status {
        TASK_CREATED, TASK_SENDED, TASK_ACCEPTED, TASK_CLOSED, TASK_DELETED
    }

    /**
     * The server sends the ordinal (TaskBuilder), so the order is the wire format.
     */
    public enum Type {
        NORMAL, EVERYDAY, EVENDAY, ODDDAY, WEEKEND, WEEKDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY,
        FRIDAY, SATURDAY, SUNDAY, DISPOSABLE
    }

    /**
     * Computed by getLocalStatus on each call and never stored in a field.
     */
    public enum LocalStatus {
        NEW, IN_PROCESS, COMPLETED, LATE
    }

    private String name;
    private String author;
    private String performer;
    private Date startDate;
    private Date endDate;
    private Date closeDate;
    private Status status;
    private Type type;
    private boolean viewed;
    /**
     * Starts empty, so a new task has zero completed stages; setStages replaces the list without
     * copying it.
     */
    private List<Stage> stages = new ArrayList<Stage>();

    /**
     * Counts the stages whose status is TASK_CLOSED.
     */
    public int getCompletedStagesCount() {
        // Example: stages with statuses TASK_CLOSED, TASK_SENDED and TASK_CLOSED give 2.
        int count = 0;
        for (Stage stage : stages) {
            if (stage.getStatus() == Status.TASK_CLOSED) {
                count++;
            }
        }
        return count;
    }

    /**
     * Closed is completed; otherwise a task past its end date is late, an accepted one or one with
     * a closed stage is in process, and the rest are new.
     */
    public LocalStatus getLocalStatus() {
        // This check comes first, so a closed task whose end date has passed is COMPLETED, not
        // LATE.
        if (status == Status.TASK_CLOSED) {
            return LocalStatus.COMPLETED;
        }
        // A null endDate never makes a task late. The comparison is with the time of the call, so
        // an accepted task with an end date of yesterday is LATE, not IN_PROCESS.
        if (endDate != null && endDate.before(new Date())) {
            return LocalStatus.LATE;
        }
        // Example: a TASK_SENDED task with one of three stages closed and a future end date is
        // IN_PROCESS; with no stage closed it is NEW.
        if (status == Status.TASK_ACCEPTED || getCompletedStagesCount() > 0) {
            return LocalStatus.IN_PROCESS;
        }
        return LocalStatus.NEW;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPerformer() {
        return performer;
    }

    public void setPerformer(String performer) {
        this.performer = performer;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public List<Stage> getStages() {
        return stages;
    }

    public void setStages(List<Stage> stages) {
        this.stages = stages;
    }
}
