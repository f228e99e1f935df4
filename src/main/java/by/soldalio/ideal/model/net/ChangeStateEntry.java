package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Same changestate action as ChangeStageStatusEntry, keyed by taskid; stateid is sent as a string.
 */
@Root
public class ChangeStateEntry extends Entry {

	public static final String ACTION_NAME = "changestate";

	public enum State {
		TASK_CREATED, // Созданна новая задача на
						// стороне сервера
		TASK_SENDED, // Задача отправлена в бригаду
		TASK_ACCEPTED, // Задача принята
		TASK_CLOSED, // Задача закрыта
	}

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	@Element(name = "taskid", required = true)
	private int taskId;

	@Element(name = "stateid", required = true)
	private String stateId;

}
