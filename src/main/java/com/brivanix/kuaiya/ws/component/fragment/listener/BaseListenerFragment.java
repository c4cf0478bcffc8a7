/*
 * Fragment layer that adds an onViewReady hook, run after the superclass finishes onViewCreated,
 * and an EventBus that is created lazily for subclasses. The bus is built on first request under
 * double-checked locking, and onDestroy clears it only if it was ever created.
 */
package com.brivanix.kuaiya.ws.component.fragment.listener;

import android.os.Bundle;
import android.view.View;

import com.brivanix.kuaiya.ws.component.fragment.refresh.BaseRefreshFragment;
import com.brivanix.kuaiya.ws.common.event.EventBus;

public abstract class BaseListenerFragment extends BaseRefreshFragment {
    private EventBus eventListenerProxy;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
    }

    protected void onViewReady() {
    }

    protected EventBus getEventListenerProxy() {
        if (eventListenerProxy == null) {
            synchronized (this) {
                if (eventListenerProxy == null) {
                    eventListenerProxy = new EventBus();
                }
            }
        }
        return eventListenerProxy;
    }

    /**
     * Clearing runs after the superclass onDestroy, and any failure is printed so teardown
     * continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (eventListenerProxy != null) {
                eventListenerProxy.clear();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
