/*
 * Request entry with only the common Entry fields, sent under the getsensus action.
 */
package by.soldalio.ideal.model.net;

public class GetSensusEntry extends Entry {

	public static final String ACTION_NAME = "getsensus";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

}
