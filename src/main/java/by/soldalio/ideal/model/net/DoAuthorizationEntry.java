/*
 * Request entry with only the common Entry fields, sent under the doauthorization action.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Root;

@Root(name = "entry")
public class DoAuthorizationEntry extends Entry {

	public static final String ACTION_NAME = "doauthorization";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

}
