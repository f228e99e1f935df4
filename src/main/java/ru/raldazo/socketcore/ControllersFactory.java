/*
 * Maps a ControllerType to a controller. SIMPLE gives a plain QueueController. Every other value
 * gives a KeepAliveController, which receives the type so it can act strictly or not on keep-alive
 * timeouts.
 */
package ru.raldazo.socketcore;

import android.content.Context;

import ru.raldazo.socketcore.notification.EventsInformCenter;

public class ControllersFactory {
    public static RequestController newController(Context context, EventsInformCenter informCenter, String url, ControllerType type){
        QueueController controller;

        switch (type){
            case SIMPLE:
                controller = new QueueController(context, informCenter, url);
                break;
            default:
                controller = new KeepAliveController(context, informCenter, url, type);
                break;
        }

        return controller;
    }
}
