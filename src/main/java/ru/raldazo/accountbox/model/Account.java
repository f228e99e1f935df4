/*
 * Pairs a user with its token, both fixed; only the token can be read.
 */
package ru.raldazo.accountbox.model;

public class Account {
    private final User user;
    private final Token token;

    public Account(User user, Token token) {
        this.user = user;
        this.token = token;
    }

    public Token getToken() {
        return token;
    }
}
