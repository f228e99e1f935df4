/*
 * Callback that AccountManager runs with LOGIN or LOGOUT on each change.
 */
package ru.raldazo.accountbox;

public interface LoginObserver {
    void updateLoginState(LoginState loginState);
}
