/*
 * One chat message with its text, the author's name and its date; equality is by Entity class and
 * id, not by content.
 */
package by.soldalio.ideal.model.dao;

import java.util.Date;

public class ChatMessage extends Entity {

    private String message;
    private String author;
    private Date date;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
