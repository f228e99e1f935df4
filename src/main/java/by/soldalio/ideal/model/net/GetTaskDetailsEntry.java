/*
 * Request entry for one task's details under the gettask action, with the task id written as the
 * id element.
 */
package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 
 * Request of details about task
 * 
 */
@Root
public class GetTaskDetailsEntry extends Entry {

	public static final String ACTION_NAME = "gettask";

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	/**
	 * Boxed Long marked required, so it should be set before serialization rather than left null.
	 */
	@Element(name = "id", required = true)
	private Long taskId;

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

}
