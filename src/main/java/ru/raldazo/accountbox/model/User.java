/*
 * Holds a login, name and email set once in the constructor, with no getters.
 */
package ru.raldazo.accountbox.model;

public class User {
    private final String login;
    private final String name;
    private final String email;

    public User(String login, String name, String email) {
        this.login = login;
        this.name = name;
        this.email = email;
    }
}
