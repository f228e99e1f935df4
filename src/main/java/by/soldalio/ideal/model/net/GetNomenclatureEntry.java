/*
 * Request entry with only the common Entry fields, sent under the getnomenclature action.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Root;

@Root
public class GetNomenclatureEntry extends Entry {

	public static final String ACTION_NAME = "getnomenclature";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

}
