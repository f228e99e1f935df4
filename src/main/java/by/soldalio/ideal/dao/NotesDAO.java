/*
 * Adds a lookup of the note text stored for one point id and user name.
 */
package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.Notes;

public interface NotesDAO extends DAO<Notes>{
    
    public String getNotes(long pointId, String userName);
    
}
