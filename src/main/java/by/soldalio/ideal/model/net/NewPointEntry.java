package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Root;

/**
 * Request for adding a new point (organization).
 */
@Root
public class NewPointEntry extends BaseUserEntry {

	public static final String ACTION_NAME = "addpoint";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}
}
