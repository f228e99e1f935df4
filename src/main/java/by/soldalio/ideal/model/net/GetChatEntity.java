/*
 * Request entry for the getchat action, carrying a date element that the caller sets as a
 * preformatted string.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class GetChatEntity extends Entry {

	public static final String ACTION_NAME = "getchat";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	@Element(name = "date")
	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
