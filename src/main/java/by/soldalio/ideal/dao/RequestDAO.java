/*
 * Extends the generic DAO with request lookups by server id and by author, with variants that
 * split an author's requests into those with and without a server id.
 */
package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.Request;

import java.util.List;

public interface RequestDAO extends DAO<Request> {

    public Request readByServerId(long serverId);

    public List<Request> readAllByUser(String author);

    public List<Request> readAllServerByUser(String author);

    public List<Request> readAllLocalByUser(String author);
}
