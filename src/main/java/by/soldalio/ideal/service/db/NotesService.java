/*
 * Notes storage that keeps the model's own id on save (see BaseServerIdService.saveModel) and has
 * no related rows to load.
 */
package by.soldalio.ideal.service.db;

import android.content.Context;

import by.soldalio.ideal.dao.NotesDAO;
import by.soldalio.ideal.model.dao.Notes;

import java.util.List;

public class NotesService extends BaseServerIdService<Notes> {

    public NotesService(Context context) {
        super(context, NotesDAO.class);
    }

    @Override
    protected void loadRelations(Notes entity) {

    }

    @Override
    protected void loadRelations(List<Notes> entitys) {

    }

    /**
     * Read-only lookup of the note text for one point and user name, under the shared lock. The
     * transaction is closed without commit.
     */
    public String getNotes(long pointId, String userName) {
        lock();
        try {
            NotesDAO dao = getTransaction().createDao(NotesDAO.class);
            String result = dao.getNotes(pointId, userName);
            clearTransaction(false);
            return result;
        } finally {
            unlock();
        }
    }
}
