/*
 * Declares the attach and detach pair that lets an EventBus register listeners of type L and later
 * remove them.
 */
package com.brivanix.kuaiya.ws.common.event;

/**
 * Something listeners of type L can be attached to. Notifier singletons implement it (usually by
 * extending BaseListenerManager) so that an EventBus can register and later remove its listeners.
 */
public interface EventSource<L> {

    void addListener(L listener);

    void removeListener(L listener);
}
