/*
 * Task storage for the current login that keeps server-supplied ids. Full reads attach stages,
 * each with its shop row and Anketa report, while title reads attach bare stages only. Saving
 * merges the viewed flag with the stored one. clearRelations removes a task's stages and their
 * answers in one transaction.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.AnketaDAO;
import by.soldalio.ideal.dao.StageDAO;
import by.soldalio.ideal.dao.TaskDAO;
import by.soldalio.ideal.dao.UserDAO;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;

import com.crashlytics.android.Crashlytics;

import java.util.List;

public class TaskService extends BaseServerIdService<Task> {

	public TaskService(Context context) {
		super(context, TaskDAO.class);
	}

	public int getNewTaskCount() {
		int newTaskCount = 0;
		lock();
		try {
			TaskDAO dao = getTransaction().createDao(TaskDAO.class);
			// If the DAO count fails, the error is logged to Crashlytics and 0 is returned. The
			// transaction is still closed normally.
			try {
				newTaskCount = dao.getNewTaskCount(Settings.getInstance().getLogin());
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			clearTransaction(false);
			return newTaskCount;
		} finally {
			unlock();
		}
	}

	public void clearRelations(Task task) {
		lock();
		try {
			StageDAO stageDAO = getTransaction().createDao(StageDAO.class);
			AnketaDAO anketaDAO = getTransaction().createDao(AnketaDAO.class);
			// Anketa rows go first, stage by stage, because the stages must be looked up by task
			// before removeByTask deletes them. One commit covers both steps.
			for (Stage stage : stageDAO.readByTask(task.getId())) {
				anketaDAO.removeByStage(stage.getId());
			}
			stageDAO.removeByTask(task.getId());
			clearTransaction(true);
		} finally {
			unlock();
		}
	}

	@Override
	public List<Task> getAllModels() {
		lock();
		try {
			TaskDAO dao = getTransaction().createDao(TaskDAO.class);
			// Returns only the active tasks of the logged-in user, unlike the inherited readAll.
			List<Task> models = dao.readlAllActiveTask(Settings.getInstance().getLogin());
			loadRelations(models);
			clearTransaction(false);
			return models;
		} finally {
			unlock();
		}
	}
	/**
	 * Runs the same query as getAllModels, but stages are attached without their shop or report.
	 */
	public List<Task> getAllModelTitles() {
		lock();
		try {
			TaskDAO dao = getTransaction().createDao(TaskDAO.class);
			List<Task> models = dao.readlAllActiveTask(Settings.getInstance().getLogin());
			loadRelationTitles(models);
			clearTransaction(false);
			return models;
		} finally {
			unlock();
		}
	}

	/**
	 * Hands the current login and the given ids to TaskDAO.disposeRemovedTasks in one locked
	 * transaction.
	 */
	public void disposeRemoved(List<Long> ids) {
		lock();
		try {
			TaskDAO dao = getTransaction().createDao(TaskDAO.class);
			dao.disposeRemovedTasks(Settings.getInstance().getLogin(), ids);
			clearTransaction(false);
		} finally {
			unlock();
		}
	}

	/**
	 * Same as getAllModels, except that it uses the DAO's today-task query.
	 */
	public List<Task> getAllTodayModels() {
		lock();
		try {
			TaskDAO dao = getTransaction().createDao(TaskDAO.class);
			List<Task> models = dao.readlAllTodayTask(Settings.getInstance().getLogin());
			loadRelations(models);
			clearTransaction(false);
			return models;
		} finally {
			unlock();
		}
	}

	@Override
	public void saveModel(Task model) {
		lock();
		try {
			TaskDAO dao = getTransaction().createDao(TaskDAO.class);
			Task oldModel = dao.read(model.getId());
			if (oldModel == null) {
				// The returned id is ignored, so the model keeps its own id.
				dao.create(model);
			} else {
				// Viewed is sticky: stored true with incoming false saves true, and stored false
				// with incoming true also saves true.
				model.setViewed(oldModel.isViewed() || model.isViewed());
				dao.update(model);
			}
			clearTransaction(true);
		} finally {
			unlock();
		}
	}

	@Override
	protected void loadRelations(Task entity) {
		StageDAO stageDAO = getTransaction().createDao(StageDAO.class);
		AnketaDAO anketaDAO = getTransaction().createDao(AnketaDAO.class);
		UserDAO userDAO = getTransaction().createDao(UserDAO.class);
		// Each stage's shop placeholder is replaced by its full user row and its report by the
		// Anketa rows for that stage, as in StageService.loadRelations.
		List<Stage> stages = stageDAO.readByTask(entity.getId());
		for (Stage stage : stages) {
			stage.setShop(userDAO.read(stage.getShop().getId()));
			stage.setReport(anketaDAO.readByStage(stage.getId()));
		}
		entity.setStages(stages);
	}

	@Override
	protected void loadRelations(List<Task> entitys) {
		// The DAOs are created once and reused for every task in the list.
		StageDAO stageDAO = getTransaction().createDao(StageDAO.class);
		AnketaDAO anketaDAO = getTransaction().createDao(AnketaDAO.class);
		UserDAO userDAO = getTransaction().createDao(UserDAO.class);
		for (Task entity : entitys) {

			List<Stage> stages = stageDAO.readByTask(entity.getId());
			for (Stage stage : stages) {
				stage.setShop(userDAO.read(stage.getShop().getId()));
				stage.setReport(anketaDAO.readByStage(stage.getId()));
			}
			entity.setStages(stages);
		}
	}

	protected void loadRelationTitles(List<Task> entitys) {
		StageDAO stageDAO = getTransaction().createDao(StageDAO.class);
		for (Task entity : entitys) {
			List<Stage> stages = stageDAO.readByTask(entity.getId());
			entity.setStages(stages);
		}
	}

}
