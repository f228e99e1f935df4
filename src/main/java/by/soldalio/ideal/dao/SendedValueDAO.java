package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.SendedValue;

/**
 * Sent values are looked up either by stage id and anketa id with a value, or by the value alone.
 */
public interface SendedValueDAO extends DAO<SendedValue>{

    public boolean isSended(long stageId, long anketaId, String value);
    
    public boolean isSended(String value);
}
