package ru.raldazo.accountbox;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.raldazo.accountbox.model.Account;
import ru.raldazo.accountbox.model.Token;

/**
 * Holds the logged-in account of the process and tells observers of each login and logout.
 * getInstance returns null until initialize has run; later initialize calls keep the instance.
 */
public class AccountManager {
    private static AccountManager instance;
    private final List<LoginObserver> observers = new CopyOnWriteArrayList<>();
    private volatile Account account;

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AccountManager();
        }
    }

    public static synchronized AccountManager getInstance() {
        return instance;
    }

    public void userLogin(Account account) {
        this.account = account;
        notifyObservers(LoginState.LOGIN);
    }

    public void userLogout() {
        account = null;
        notifyObservers(LoginState.LOGOUT);
    }

    public boolean isAuthorized() {
        return account != null;
    }

    /**
     * Null while nobody is logged in.
     */
    public Token getUserToken() {
        Account account = this.account;
        return account != null ? account.getToken() : null;
    }

    /**
     * With notifyNow the observer is told the current state at once.
     */
    public void addLoginObserver(LoginObserver observer, boolean notifyNow) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        if (notifyNow) {
            observer.updateLoginState(isAuthorized() ? LoginState.LOGIN : LoginState.LOGOUT);
        }
    }

    public void removeLoginObserver(LoginObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers(LoginState state) {
        for (LoginObserver observer : observers) {
            observer.updateLoginState(state);
        }
    }
}
