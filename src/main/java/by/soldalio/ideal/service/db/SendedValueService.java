/*
 * Answers whether a value was already sent, either for a stage and anketa pair or as a bare value.
 * Each check runs alone under the shared lock, and no relations are loaded.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.SendedValueDAO;
import by.soldalio.ideal.model.dao.SendedValue;

import java.util.List;

public class SendedValueService extends BaseService<SendedValue> {

	public SendedValueService(Context context) {
		super(context, SendedValueDAO.class);
	}

	/**
	 * Unlike the read helpers in BaseService, this method commits the transaction before closing
	 * it.
	 */
	public boolean isSended(long stageId, long anketaId, String value){
		lock();
		try {
			SendedValueDAO dao = getTransaction().createDao(SendedValueDAO.class);
			boolean result = dao.isSended(stageId, anketaId, value);
			clearTransaction(true);
			return result;
		} finally {
			unlock();
		}
		
	}
	public boolean isSended(String value){
		
		lock();
		try {
			SendedValueDAO dao = getTransaction().createDao(SendedValueDAO.class);
			boolean result = dao.isSended(value);
			clearTransaction(true);
			return result;
		} finally {
			unlock();
		}
		
	}
	
	@Override
	protected void loadRelations(SendedValue entity) {
	}

	@Override
	protected void loadRelations(List<SendedValue> entitys) {
	}

}
