/*
 * Free-form questionnaire answer used by AddFreeVisitDataEntry; unlike Anketa, its anketaid is a
 * string, so ids need not be numeric.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;

public class FreeAnketa {

	@Element(name = "anketaid", required = true)
	private String anketaId;
	@Element(name = "value", required = true)
	private String value;

	public String getAnketaId() {
		return anketaId;
	}

	public void setAnketaId(String anketaId) {
		this.anketaId = anketaId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
