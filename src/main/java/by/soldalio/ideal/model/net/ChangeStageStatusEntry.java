/*
 * Request entry that reports a new state for a stage under the changestate action. It also carries
 * a battery level and an optional approx value.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;

public class ChangeStageStatusEntry extends Entry {

	public static final String ACTION_NAME = "changestate";

	@Element(name = "stageid", required = true)
	private long stageId;

	/**
	 * Kept as a string rather than a number, so it is sent exactly as set.
	 */
	@Element(name = "stateid", required = true)
	private String stateId;

	/**
	 * The only optional element here; when approx is null it is omitted from the XML, while the
	 * other three are always expected.
	 */
	@Element(name = "approx", required = false)
	private String approx;

	/**
	 * Primitive int, so it is always written, as 0 if never set.
	 */
	@Element(name = "batterylevel", required = true)
	private int batterylevel;

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	public long getStageId() {
		return stageId;
	}

	public void setStageId(long stageId) {
		this.stageId = stageId;
	}

	public String getStateId() {
		return stateId;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public String getApprox() {
		return approx;
	}

	public void setApprox(String approx) {
		this.approx = approx;
	}

	public int getBatterylevel() {
		return batterylevel;
	}

	public void setBatterylevel(int batterylevel) {
		this.batterylevel = batterylevel;
	}
}
