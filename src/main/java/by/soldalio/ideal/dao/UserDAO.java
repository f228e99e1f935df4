/*
 * Adds queries for the list of organizations and for the contacts of one organization id.
 */
package by.soldalio.ideal.dao;

import by.soldalio.ideal.model.dao.User;

import java.util.List;

public interface UserDAO extends DAO<User> {

    public List<User> readContaktsOrganization(long id);

    public List<User> readOrganizations();
}
