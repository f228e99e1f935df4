/*
 * Base of the request entries: it fills the action element from the subclass and holds the id,
 * timestamp and coordinates that every entry writes.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * this is parent for all request entry
 * 
 */
@Root(name = "entry")
public abstract class Entry {

	@Element(name = "action", required = true)
	private String action = getActionName();

	@Element(name = "entryid", required = true)
	private int entryId;

	@Element(name = "timestamp", required = true)
	private String timeStamp;

	/**
	 * Primitive doubles default to 0.0, so unset coordinates are sent as zero.
	 */
	@Element(name = "lat", required = true)
	private double lat;
	
	@Element(name = "lng", required = true)
	private double lng;
	
	
	/**
	 * Subclasses supply the action string; it is read only while the action field is initialized.
	 */
	protected abstract String getActionName();

	public String getAction() {
		return action;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getEntryId() {
		return entryId;
	}

	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

}
