/*
 * Entry subclass whose serialized content is only the common Entry fields under its ACTION_NAME
 * value.
 */
package by.soldalio.ideal.model.net;

public class ChangeTaskEntry extends Entry {

	public static final String ACTION_NAME = "addreportdata";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	private int taskId;
	private int userid;
}
