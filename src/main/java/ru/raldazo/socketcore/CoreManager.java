/*
 * Process-wide entry point that must be initialized once with a Context. Building it stores the
 * application context and initializes ConnectionManager and AccountManager. After that,
 * newController builds controllers through ControllersFactory. getInstance throws
 * IllegalStateException if it is called before initialize.
 */
package ru.raldazo.socketcore;

import android.content.Context;

import ru.raldazo.accountbox.AccountManager;
import ru.raldazo.socketcore.core.ConnectionManager;
import ru.raldazo.socketcore.notification.EventsInformCenter;

public class CoreManager {
    private static CoreManager instance;
    private final Context context;

    /**
     * Only the first call takes effect; any Context passed later is ignored.
     */
    public static synchronized void initialize(Context context){
        if(instance==null){
            instance = new CoreManager(context);
        }
    }

    public static synchronized CoreManager getInstance() {
        if(instance==null){
            throw new IllegalStateException(ErrorMessages.LIBRARY_NOT_INITIALIZED);
        }
        return instance;
    }

    public RequestController newController(EventsInformCenter informCenter, String url, ControllerType type){
        return ControllersFactory.newController(context, informCenter, url, type);
    }

    /**
     * Each controller made through this overload gets its own EventsInformCenter.
     */
    public RequestController newController(String url, ControllerType type){
        EventsInformCenter informCenter = new EventsInformCenter();
        return newController(informCenter, url, type);
    }

    private CoreManager(Context ctx){
        // Keeps only the application context, so the static instance does not hold on to a
        // shorter-lived context such as an Activity.
        this.context = ctx.getApplicationContext();
        ConnectionManager.init(context);
        AccountManager.initialize(context);
    }

    public static final int STATUS_NOT_AUTH = 0;
    public static final int STATUS_AUTH_SUCCESS = 1;
    public static final int STATUS_AUTH_FAIL = 2;
}
