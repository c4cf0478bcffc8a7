/*
 * Broadcasts a language switch to every registered listener, passing whether the layout direction
 * flipped between left-to-right and right-to-left. It is a lazily created singleton, and releasing
 * it drops the shared instance.
 */
package com.brivanix.kuaiya.web.ui.multiLanguage;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

public class LanguageChangeNotifier extends BaseListenerManager<LanguageChangeNotifier.LanguageChangeListener> {

  private static LanguageChangeNotifier instance;

  public static LanguageChangeNotifier getInstance() {
    if (instance == null) {
      synchronized (LanguageChangeNotifier.class) {
        if (instance == null) {
          instance = new LanguageChangeNotifier();
        }
      }
    }
    return instance;
  }

  public void notifyLanguageChanged(final boolean isRtlChanged) {
    forEachListener(new ListenerVisitor() {
      @Override
      public void visit(Object listener) {
        ((LanguageChangeListener) listener).onLanguageChanged(isRtlChanged);
      }
    });
  }

  @Override
  protected void onRelease() {
    // Clearing the static reference makes the next getInstance call build a fresh notifier with no
    // old listeners.
    instance = null;
  }

  public interface LanguageChangeListener {
    void onLanguageChanged(boolean isRtlChanged);
  }

}
