/*
 * Request entry with only the common Entry fields, sent under the getdata action.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Root;

@Root
public class GetDataEntry extends Entry {

	public static final String ACTION_NAME = "getdata";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

}
