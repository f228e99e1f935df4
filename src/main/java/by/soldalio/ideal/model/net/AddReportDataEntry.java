/*
 * Request entry that submits questionnaire answers keyed by numeric anketa id for a stage. It
 * shares the addreportdata action and XML layout with AddFreeVisitDataEntry and differs only in
 * item type. Attached files sit in an unannotated list kept out of the XML body.
 */
package by.soldalio.ideal.model.net;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class AddReportDataEntry extends Entry {

	public static final String ACTION_NAME = "addreportdata";

	public enum RequestType {
		CREATE, UPDATE
	}

	/**
	 * Holds RequestType.ordinal(); the only setter takes the enum, so values stay in range for
	 * getRequestType. It defaults to 0, which reads back as CREATE.
	 */
	@Element(name = "requesttype", required = true)
	private int requestType;

	@Element(name = "stageid", required = true)
	private long stageId;

	@ElementList(entry = "anketa", inline = true, required = true)
	private List<Anketa> report;

	private List<File> attachFiles = new LinkedList<>();

	public void addAttachFile(File file) {
		attachFiles.add(file);
	}

	public List<File> getAttachFiles() {
		// Returns the live list, so callers see files added later.
		return attachFiles;
	}

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	public RequestType getRequestType() {
		return RequestType.values()[requestType];
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType.ordinal();
	}

	public long getStageId() {
		return stageId;
	}

	public void setStageId(long stageId) {
		this.stageId = stageId;
	}

	public List<Anketa> getReport() {
		return report;
	}

	public void setReport(List<Anketa> report) {
		this.report = report;
	}
}
