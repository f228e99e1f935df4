/*
 * The three-argument constructor fills text, point id and user name in one step; the empty one
 * leaves text and user null and pointId 0. The Entity id of the note is separate from pointId.
 */
package by.soldalio.ideal.model.dao;

/**
 * The notes one user keeps about one point.
 */
public class Notes extends Entity {

    private String notes;
    private long pointId;
    private String userName;

    public Notes() {
    }

    /**
     * pointId holds the id of the point, not an object reference, so a note can be built from the
     * id alone.
     */
    public Notes(String notes, long pointId, String userName) {
        this.notes = notes;
        this.pointId = pointId;
        this.userName = userName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getPointId() {
        return pointId;
    }

    public void setPointId(long pointId) {
        this.pointId = pointId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
