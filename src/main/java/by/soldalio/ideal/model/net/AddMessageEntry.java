/*
 * Request entry carrying one message text, written under the addmessage action together with the
 * common Entry fields.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request for adding new message for server
 * 
 */
@Root
public class AddMessageEntry extends Entry {

	public static final String ACTION_NAME = "addmessage";

	public AddMessageEntry() {
		super();
	}

	/**
	 * Marked required, so the text is expected to be set before the entry is serialized.
	 */
	@Element(name = "message", required = true)
	private String message;

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
