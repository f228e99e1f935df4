/*
 * Builds Task models from DOM node lists in three nested levels: parceTask reads a task and walks
 * its stages element, parceStage reads each stage and walks its report element, and parceAnketa
 * builds one Anketa per report child. Each level gets its values through the inherited mapNodes,
 * keyed by NodeTag names. Dates are widened to whole days, and enum fields are resolved by name or
 * by ordinal. A missing stages or report element yields an empty list rather than null.
 */
package by.soldalio.ideal.service.net.builder;

import by.soldalio.ideal.model.NodeValues;
import by.soldalio.ideal.model.dao.Anketa;
import by.soldalio.ideal.model.dao.JsonAnketa;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.dao.User;
import by.soldalio.ideal.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaskBuilder extends ModelBuilder<Task> {

	@Override
	public Task buildModel(NodeList nodes) throws Exception {
		return parceTask(nodes);
	}

	@Override
	public List<Task> buildModels(NodeList nodes) throws Exception {
		List<Task> tasks = new ArrayList<Task>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			Node item = nodes.item(i);
			if (item instanceof Element) {
				tasks.add(buildModel(item.getChildNodes()));
			}
		}
		return tasks;
	}

	private Task parceTask(NodeList nodes) throws Exception {
		NodeValues values = mapNodes(nodes);
		Task task = new Task();

		task.setId(values.getLong(NodeTag.TASK_ID, 0));
		task.setName(values.getString(NodeTag.TASK_NAME, null));
		task.setAuthor(values.getString(NodeTag.TASK_AUTHOR, null));
		// The start date is moved to 00:00:00 and the end date below to 23:59:59 of their own
		// days, so a task whose bdate and edate fall on the same day spans that whole day. A null
		// result from parseShortServerTime leaves that field unset.
		Date startDate = TimeUtil.parseShortServerTime(values
				.getString(NodeTag.TASK_START_DATE, null));
		if (startDate != null) {
			Calendar beginCal = Calendar.getInstance();
			beginCal.setTime(startDate);
			beginCal.set(Calendar.HOUR_OF_DAY, 0);
			beginCal.set(Calendar.MINUTE, 0);
			beginCal.set(Calendar.SECOND, 0);
			task.setStartDate(beginCal.getTime());
		}
		Date endDate = TimeUtil.parseShortServerTime(values
				.getString(NodeTag.TASK_END_DATE, null));
		if (endDate != null) {
			Calendar endCal = Calendar.getInstance();
			endCal.setTime(endDate);
			endCal.set(Calendar.HOUR_OF_DAY, 23);
			endCal.set(Calendar.MINUTE, 59);
			endCal.set(Calendar.SECOND, 59);
			task.setEndDate(endCal.getTime());
		}
		// Status is matched by constant name: null throws NullPointerException and an unknown name
		// throws IllegalArgumentException.
		task.setStatus(Task.Status
				.valueOf(values.getString(NodeTag.TASK_STATUS, null)));
		// The type is picked by ordinal position: typeof 0, the fallback, selects the first
		// Task.Type constant and 1 the second. A value outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		task.setType(Task.Type.values()[values.getInt(NodeTag.TASK_TYPE, 0)]);

		Node stageNode = values.getNode(NodeTag.TASK_STAGES, null);
		NodeList childNodes = null;
		if(stageNode != null) {
			childNodes = stageNode.getChildNodes();
		}
		// The capacity counts every child node, but only Element children become stages.
		List<Stage> stages = new ArrayList<Stage>(childNodes != null ? childNodes.getLength() : 0);

		if (childNodes != null) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node item = childNodes.item(i);
				if (item instanceof Element) {
					stages.add(parceStage(item.getChildNodes()));
				}
			}
		}
		task.setStages(stages);
		return task;
	}

	private Stage parceStage(NodeList nodes) {
		NodeValues values = mapNodes(nodes);
		Stage stage = new Stage();

		stage.setId(values.getLong(NodeTag.TASK_STAGE_ID, 0));
		User user = new User();
		// The shop is a User stub holding only the shopid.
		user.setId(values.getInt(NodeTag.TASK_STAGE_SHOP_ID, 0));
		stage.setShop(user);

		stage.setOrder(values.getInt(NodeTag.TASK_STAGE_ORDER, 0));
		stage.setComment(values.getString(NodeTag.TASK_STAGE_COMMENT, null));
		// Stages reuse Task.Status, so the same name-matching rules and exceptions apply here.
		stage.setStatus(Task.Status.valueOf(values.getString(
				NodeTag.TASK_STAGE_STATUS, null)));

		Node reportNode = values.getNode(NodeTag.TASK_STAGE_REPORT, null);
		NodeList childNodes = null;
		if(reportNode != null){
			childNodes = reportNode.getChildNodes() ;
		}
		List<Anketa> ankets = new ArrayList<Anketa>(
				childNodes != null ? childNodes.getLength() : 0);

		if (childNodes != null) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node item = childNodes.item(i);
				if (item instanceof Element) {
					ankets.add(parceAnketa(item.getChildNodes()));
				}
			}
		}
		stage.setReport(ankets);
		return stage;
	}

	private Anketa parceAnketa(NodeList nodes) {
		NodeValues values = mapNodes(nodes);
		// The answer type is resolved first because it decides which class gets created: JSON
		// yields a JsonAnketa, and every other type a plain Anketa. Both then receive the same id,
		// name, value and type. A missing or unknown type throws before any object exists.
		Anketa.AnswerType type = Anketa.AnswerType.valueOf(values.getString(
				NodeTag.TASK_STAGE_ANKETA_TYPE, null));
		Anketa anketa ;
		if(type == Anketa.AnswerType.JSON){
			anketa = new JsonAnketa() ;
		}else{
			anketa = new Anketa();
		}
		anketa.setId(values.getLong(NodeTag.TASK_STAGE_ANKETA_ID, 0));
		anketa.setName(values.getString(NodeTag.TASK_STAGE_ANKETA_NAME, null));
		anketa.setValue(values.getString(NodeTag.TASK_STAGE_ANKETA_VALUE, null));
		anketa.setAnswerType(type);
		return anketa;
	}

	/**
	 * Some tag names repeat across levels, such as name and status. They do not clash, because
	 * each level maps only the children of its own element.
	 */
	public class NodeTag {
		public static final String TASK = "task";
		public static final String TASK_ID = "taskid";
		public static final String TASK_NAME  = "name";
		public static final String TASK_AUTHOR  = "author";
		public static final String TASK_START_DATE = "bdate";
		public static final String TASK_END_DATE = "edate";
		public static final String TASK_STATUS= "status";
		public static final String TASK_STAGES = "stages";
		public static final String TASK_TYPE = "typeof";

		public static final String TASK_STAGE = "stage";
		public static final String TASK_STAGE_ID = "stageid";
		public static final  String TASK_STAGE_SHOP_ID = "shopid";
		public static final String TASK_STAGE_ORDER = "ord";
		public static final String TASK_STAGE_COMMENT = "comment";
		public static final String TASK_STAGE_STATUS = "status";
		public static final String TASK_STAGE_REPORT = "report";
		public static final String TASK_STAGE_ANKETA = "anketa";
		public static final String TASK_STAGE_ANKETA_ID = "anketaid";
		public static final String TASK_STAGE_ANKETA_NAME = "name";
		public static final String TASK_STAGE_ANKETA_TYPE = "type";
		public static final String TASK_STAGE_ANKETA_VALUE = "value";
		public static final  String TASK_STAGE_ANKETA_SELECTED_KEY = "selectedkey";
		public static final String TASK_STAGE_ANKETA_SELECTED_VALUE = "selectedvalue";

	}

}
