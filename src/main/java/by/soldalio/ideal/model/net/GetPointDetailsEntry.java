/*
 * Request entry for the getshopdata action that names the point by its id element.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class GetPointDetailsEntry extends Entry {

	public static final String ACTION_NAME = "getshopdata";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	/**
	 * Boxed Long marked required, so it is expected non-null when the entry is written.
	 */
	@Element(name = "id", required = true)
	private Long pointId;

	public Long getPointId() {
		return pointId;
	}

	public void setPointId(Long pointId) {
		this.pointId = pointId;
	}

}
