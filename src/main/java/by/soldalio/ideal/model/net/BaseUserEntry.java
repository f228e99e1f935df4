/*
 * Shared fields for organization and contact entries that Simple XML writes. The optional string
 * elements are left out when null. The coordinates are primitive doubles, so they are always
 * written.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;

/**
 * Fields of an organization or contact, named like the user tags of the getdata reply. The
 * optional ones are written only when set.
 */
public abstract class BaseUserEntry extends Entry {

	/**
	 * Required, so Simple XML refuses to write an entry with no name or no address.
	 */
	@Element(name = "orgname", required = true)
	private String name;

	@Element(name = "address", required = true)
	private String address;

	/**
	 * Primitive, so an entry whose coordinates were never set still writes 0.0 for both.
	 */
	@Element(name = "userlat", required = true)
	private double userLat;

	@Element(name = "userlng", required = true)
	private double userLng;

	@Element(name = "rezhim", required = false)
	private String rezhim;

	@Element(name = "fio", required = false)
	private String fio;

	@Element(name = "phone", required = false)
	private String phone;

	@Element(name = "comment", required = false)
	private String comment;

	/**
	 * Held as a string here, although User keeps its price level as an int, so callers must
	 * convert it.
	 */
	@Element(name = "price_level", required = false)
	private String priceLevel;

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setUserLat(double userLat) {
		this.userLat = userLat;
	}

	public void setUserLng(double userLng) {
		this.userLng = userLng;
	}

	public void setRezhim(String rezhim) {
		this.rezhim = rezhim;
	}

	public void setFio(String fio) {
		this.fio = fio;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setPriceLevel(String priceLevel) {
		this.priceLevel = priceLevel;
	}
}
