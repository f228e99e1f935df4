/*
 * Binds AnketaDAO to the locked, one-transaction-per-call access inherited from
 * BaseServerIdService, so saved models keep the id they already carry. Both relation hooks are
 * empty, so reads return rows exactly as the DAO builds them.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.AnketaDAO;
import by.soldalio.ideal.model.dao.Anketa;

import java.util.List;

public class AnketaService extends BaseServerIdService<Anketa> {

	public AnketaService(Context context) {
		super(context, AnketaDAO.class);
	}

	@Override
	protected void loadRelations(Anketa entity) {
	}

	@Override
	protected void loadRelations(List<Anketa> entitys) {
	}

}
