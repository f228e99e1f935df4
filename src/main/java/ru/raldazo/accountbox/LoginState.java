package ru.raldazo.accountbox;

/**
 * State passed to LoginObserver on every login and logout.
 */
public enum LoginState {
    LOGIN,
    LOGOUT
}
