/*
 * Request entry for the changeuser action that adds the target user id to the fields inherited
 * from BaseUserEntry.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ChangeUserEntity extends BaseUserEntry {

	public static final String ACTION_NAME = "changeuser";
	
	/**
	 * Required by Simple's default, so userId is expected non-null when written.
	 */
	@Element(name = "userid")
	private Integer userId;

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

}
