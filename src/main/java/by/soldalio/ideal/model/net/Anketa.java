/*
 * One questionnaire answer: a numeric anketa id and its string value, written as the anketaid and
 * value elements of each anketa item in AddReportDataEntry.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;

public class Anketa {

	@Element(name = "anketaid", required = true)
	private long anketaId;
	@Element(name = "value", required = true)
	private String value;

	public long getAnketaId() {
		return anketaId;
	}

	public void setAnketaId(long anketaId) {
		this.anketaId = anketaId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
