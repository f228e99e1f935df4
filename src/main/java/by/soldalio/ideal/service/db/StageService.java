/*
 * Stage storage that keeps server-supplied ids. Its reads attach each stage's shop as a full
 * UserDAO row and its report as the Anketa rows for that stage. checkCompletion reuses getModel to
 * decide whether every required report answer is filled.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.AnketaDAO;
import by.soldalio.ideal.dao.StageDAO;
import by.soldalio.ideal.dao.UserDAO;
import by.soldalio.ideal.model.dao.Anketa;
import by.soldalio.ideal.model.dao.Stage;

import java.util.List;

public class StageService extends BaseServerIdService<Stage> {

	public StageService(Context context) {
		super(context, StageDAO.class);
	}

	@Override
	protected void loadRelations(Stage entity) {
		// Both DAOs come from the transaction the stage was read in.
		AnketaDAO anketaDAO = getTransaction().createDao(AnketaDAO.class);
		UserDAO userDAO = getTransaction().createDao(UserDAO.class);
		entity.setShop(userDAO.read(entity.getShop().getId()));
		entity.setReport(anketaDAO.readByStage(entity.getId()));
	}

	@Override
	protected void loadRelations(List<Stage> entitys) {
		AnketaDAO anketaDAO = getTransaction().createDao(AnketaDAO.class);
		UserDAO userDAO = getTransaction().createDao(UserDAO.class);
		for (Stage entity : entitys) {
			entity.setShop(userDAO.read(entity.getShop().getId()));
			entity.setReport(anketaDAO.readByStage(entity.getId()));
		}
	}

	public boolean checkCompletion(Stage stage) {
		// Reloads through getModel so the report is read fresh from the store. The stage must
		// exist there.
		stage = getModel(stage.getId());
		for (Anketa anketa : stage.getReport()) {
			// GOODS, MARK, JSON and DOVOZ answers are skipped. Any other answer fails the check
			// when its value is null, empty, "[]" or "0", and an empty report passes.
			if (anketa.getAnswerType() != Anketa.AnswerType.GOODS
					&& anketa.getAnswerType() != Anketa.AnswerType.MARK
					&& anketa.getAnswerType() != Anketa.AnswerType.JSON
					&& anketa.getAnswerType() != Anketa.AnswerType.DOVOZ) {
				if( anketa.getValue() != null){
					if( anketa.getValue().isEmpty() || anketa.getValue().equals("[]") || anketa.getValue().equals("0") ){
						return false;
					}	
				}else{
					return false;
				}
			}
		}
		return true;
	}

}
