/*
 * One user record that is either an organization or one of its contacts, with text details, a
 * price level, a flag and an optional location. The Entity id identifies the record, and parentId
 * links a contact to its organization by that id.
 */
package by.soldalio.ideal.model.dao;

import by.soldalio.ideal.model.Location;

/**
 * An organization (point, parentId 0) or a contact of the organization whose id is parentId.
 */
public class User extends Entity {

    /**
     * 0 marks an organization. Any other value is the Entity id of the organization this contact
     * belongs to, so a contact's own record carries that organization's id here.
     */
    private long parentId;
    private String orgName;
    private String address;
    private String workTime;
    private String comment;
    private String phone;
    private String fullName;
    /**
     * A plain int, 0 on a new object; nothing here checks it against a range.
     */
    private int priceLevel;
    /**
     * The getter is named hasJson rather than isHasJson, so tools that look up bean properties by
     * the is/get prefixes will not find it.
     */
    private boolean hasJson;
    /**
     * May be null; nothing here creates a Location by default.
     */
    private Location location;

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(int priceLevel) {
        this.priceLevel = priceLevel;
    }

    public boolean hasJson() {
        return hasJson;
    }

    public void setHasJson(boolean hasJson) {
        this.hasJson = hasJson;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
