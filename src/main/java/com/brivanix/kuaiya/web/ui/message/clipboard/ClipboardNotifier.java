/*
 * Singleton manager of ClipboardListener objects built on BaseListenerManager. notifyListeners
 * passes forEachListener a visitor that calls onChanged on each object it receives, and
 * ClipboardManager triggers it when its message array changes. onRelease clears the singleton so
 * that the next getInstance builds a new one.
 */
package com.brivanix.kuaiya.web.ui.message.clipboard;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

public class ClipboardNotifier extends BaseListenerManager<ClipboardNotifier.ClipboardListener> {

    private static ClipboardNotifier instance;

    public static ClipboardNotifier getInstance() {
        if (instance == null) {
            synchronized (ClipboardNotifier.class) {
                if (instance == null) {

                    instance = new ClipboardNotifier();
                }
            }
        }
        return instance;
    }

    public void notifyListeners() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object object) {
                ((ClipboardListener) object).onChanged();
            }
        });
    }

    @Override
    protected void onRelease() {
        instance = null;
    }

    public interface ClipboardListener {
        void onChanged();
    }
}
