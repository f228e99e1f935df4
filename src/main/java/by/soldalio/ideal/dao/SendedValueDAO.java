package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.SendedValue;

/**
 * Sent values are looked up either by anketa id and gragId with a value, or by the value alone.
 */
public interface SendedValueDAO extends DAO<SendedValue>{

    public boolean isSended(long anketaId, long gragId, String value);
    
    public boolean isSended(String value);
}
