package by.soldalio.ideal.model.dao;

import java.util.Date;

/**
 * A document offered for download: url is where it is fetched from, filename the name it is saved
 * under.
 */
public class Document extends Entity {

    private String author;
    private String name;
    private String filename;
    private String url;
    private Date date;

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
