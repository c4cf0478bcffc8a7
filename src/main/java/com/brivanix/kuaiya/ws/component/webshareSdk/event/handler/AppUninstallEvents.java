/*
 * A singleton that relays the package name of an uninstall request to AppUninstallListener objects
 * through the inherited forEachListener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.handler;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Raised by the server when the browser asks to uninstall an app. Listeners are called on the
 * thread that raised the event.
 */
public class AppUninstallEvents extends BaseListenerManager<AppUninstallEvents.AppUninstallListener> {
    private static final AppUninstallEvents INSTANCE = new AppUninstallEvents();

    private AppUninstallEvents() {
    }

    public static AppUninstallEvents getEvent() {
        return INSTANCE;
    }

    /**
     * Only forwards the request. The name is not checked here, and carrying out the uninstall is
     * left to the listeners.
     */
    public void notifyUninstall(final String packageName) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((AppUninstallListener) listener).onUninstall(packageName);
            }
        });
    }

    public interface AppUninstallListener {
        void onUninstall(String packageName);
    }
}
