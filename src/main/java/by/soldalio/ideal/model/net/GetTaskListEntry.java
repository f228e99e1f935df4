/*
 * Request entry with only the common Entry fields, sent under the gettasklist action.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Root;

@Root
public class GetTaskListEntry extends Entry {

	public static final String ACTION_NAME = "gettasklist";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

}
