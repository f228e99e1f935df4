/*
 * Request entry for the adduser action that adds a parent id element to the fields inherited from
 * BaseUserEntry.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class AddUserEntity extends BaseUserEntry {

	public static final String ACTION_NAME = "adduser";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	/**
	 * Simple treats an element as required by default, so parentId is expected non-null when
	 * written.
	 */
	@Element(name = "parentid")
	private Integer parentId;

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

}
