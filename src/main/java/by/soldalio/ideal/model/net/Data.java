/*
 * Root data element of a request. It holds one required auth element followed by the batch's entry
 * elements, written inline in list order.
 */
package by.soldalio.ideal.model.net;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class Data {

	@Element(name = "auth", required = true)
	private Authorization authorization;

	/**
	 * Typed as the abstract Entry, so each item is a concrete subclass, and its action element
	 * tells the kinds apart.
	 */
	@ElementList(inline = true, name = "entry", required = true)
	private List<Entry> entrys;

	public Authorization getAuthorization() {
		return authorization;
	}

	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}

	public List<Entry> getEntrys() {
		return entrys;
	}

	public void setEntrys(List<Entry> entrys) {
		this.entrys = entrys;
	}
}
