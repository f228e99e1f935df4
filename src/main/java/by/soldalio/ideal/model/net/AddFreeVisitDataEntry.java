/*
 * Request entry that submits free-form questionnaire answers for a stage, written as an entry
 * element with request type, stage id and inline anketa items. Files added through addAttachFile
 * go into a list with no XML annotation, so Simple leaves them out of the body and callers read
 * them back with getAttachFiles.
 */
package by.soldalio.ideal.model.net;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class AddFreeVisitDataEntry extends Entry {

	public static final String ACTION_NAME = "addreportdata";

	public enum RequestType {
		CREATE, UPDATE
	}

	@Element(name = "requesttype", required = true)
	private int requestType;

	@Element(name = "stageid", required = true)
	private long stageId;

	/**
	 * Inline means each FreeAnketa is written directly as a sibling anketa element, with no
	 * wrapping list element.
	 */
	@ElementList(entry = "anketa", inline = true, required = true)
	private List<FreeAnketa> report;
	
	private List<File> attachFiles = new LinkedList<>();

	public void addAttachFile(File file) {
		attachFiles.add(file);
	}

	public List<File> getAttachFiles() {
		// Returns the live list, so files added later are visible to earlier callers.
		return attachFiles;
	}

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	public RequestType getRequestType() {
		// Maps the stored ordinal back to the enum: 0 gives CREATE, 1 gives UPDATE, and any other
		// value throws ArrayIndexOutOfBoundsException.
		return RequestType.values()[requestType];
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType.ordinal();
	}

	/**
	 * Stores the raw number unchecked, so only 0 or 1 keeps getRequestType working.
	 */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public long getStageId() {
		return stageId;
	}

	public void setStageId(long stageId) {
		this.stageId = stageId;
	}

	public List<FreeAnketa> getReport() {
		return report;
	}

	public void setReport(List<FreeAnketa> report) {
		this.report = report;
	}
}
