/*
 * Logs in with the login and password passed as params[0] and params[1], then reports onSuccess or
 * onError.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.net.DoAuthorizationEntry;
import by.soldalio.ideal.service.net.AuthorizationService;

import ru.raldazo.accountbox.AccountManager;

public class AuthorizationTask extends BaseServerTask<String, Void, Void> {

    private OnCallbackHandler callbackHandler;

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {

        void onSuccess();

    }


    public AuthorizationTask(Context context, OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
    }

    @Override
    protected Void doInBackground(String... params) {
        AuthorizationService service = new AuthorizationService(context);
        DoAuthorizationEntry entry = new DoAuthorizationEntry();

        fillEntryMetadata(entry);

        try {
            // The credentials go into the shared Settings before the auth call, and Settings are
            // saved only if auth returns without throwing.
            Settings.getInstance().setLogin(params[0]);
            Settings.getInstance().setPassword(params[1]);

            service.auth(entry);

            Settings.getInstance().save(context);

            // An existing authorized AccountManager session is logged out before loginDroppy is
            // called; an exception from any of these steps also ends up in onError.
            if (AccountManager.getInstance() != null && AccountManager.getInstance().isAuthorized()) {
                AccountManager.getInstance().userLogout();
            }

            Settings.getInstance().loginDroppy(context);

        } catch (Exception e) {
            this.e = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (!isCancelled() && callbackHandler != null) {
            if (e == null) {
                callbackHandler.onSuccess();
            } else {
                callbackHandler.onError(e);
            }
        }
    }
}
