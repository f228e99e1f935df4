/*
 * One goods request with its author, comment, target user, state, date and a list of lines, each a
 * good and its count. serverId is separate from the Entity id, which is what equals and hashCode
 * use.
 */
package by.soldalio.ideal.model.dao;

import java.util.Date;
import java.util.List;

/**
 * A goods request for a point. serverId 0 means the request exists only on the device.
 */
public class Request extends Entity {

    /**
     * Set through setState. On a new Request the field is null until one of these values is
     * assigned.
     */
    public enum SentState {
        REQUEST_RECIEVED, REQUEST_ACCEPTED, REQUEST_UNCOMPLETE, REQUEST_COMPLETE
    }

    /**
     * On a new object this is 0 until setServerId assigns the id the server gave.
     */
    private long serverId;
    private String author;
    private String comment;
    private User user;
    private SentState state;
    private Date requestDate;
    /**
     * Each GoodRequest pairs a Good with a count. The list is held as passed, without a copy, and
     * is null until set.
     */
    private List<GoodRequest> goodRequest;
    /**
     * A plain int with no enum behind it here; it defaults to 0.
     */
    private int type;

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public SentState getState() {
        return state;
    }

    public void setState(SentState state) {
        this.state = state;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public List<GoodRequest> getGoodRequest() {
        return goodRequest;
    }

    public void setGoodRequest(List<GoodRequest> goodRequest) {
        this.goodRequest = goodRequest;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
