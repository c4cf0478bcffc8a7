/*
 * Holds the user's chosen language name, stored in shared preferences, and a separately captured
 * system locale. The chosen name can be turned into a Locale and pushed into the app's resources.
 * An empty name means follow the system, so nothing is forced.
 */
package com.brivanix.kuaiya.web.ui.multiLanguage;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.compat.LocaleUtils;
import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 多语言管理器，保存所选语言和系统语言。
 */

public class LanguageManager {
  private static final String TAG = "a";
  private static LanguageManager instance;
  /**
   * Held weakly and re-fetched from the application context whenever it is null or has been
   * cleared.
   */
  private WeakReference<SharedPreferences> preferencesRef;
  /**
   * Null means not yet read from preferences; the empty string is a real value meaning follow the
   * system.
   */
  private String language;//自动语言默认空字符串
  private Locale locale;//系统语言

  public static LanguageManager getInstance() {
    if (instance == null) {
      synchronized (LanguageManager.class) {
        if (instance == null) {
          instance = new LanguageManager();
        }
      }
    }
    return instance;
  }


  private LanguageManager() {

  }

  private SharedPreferences getPreferences() {
    if (preferencesRef == null || preferencesRef.get() == null) {
      Context context = AppContext.getInstance().getContext();
      SharedPreferences preferences = context.getSharedPreferences("DmSettingPref", Context.MODE_PRIVATE);
      preferencesRef = new WeakReference<>(preferences);
    }
    return preferencesRef.get();
  }

  public void refreshSystemLocale() {
    // Must run before getLocale or any "follow system" lookup; until then locale stays null.
    locale = Locale.getDefault();
  }

  //单独保存的系统默认语言
  public Locale getLocale() {
    return locale;
  }

  public String getLanguage() {
    // Loaded lazily once; after that setLanguage keeps the cached copy and the stored preference
    // in step.
    if (language == null) {
      language = getPreferences().getString("pref_key_multi_language", "");
    }
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
    PrefsUtils.putString(getPreferences(), "pref_key_multi_language", language);
  }


  public static void applyLocale(String languageName) {
    Locale locale = LanguageUtils.toLocale(languageName);
    ResourcesUtil.updateLocale(locale);
  }

  //应用已保存的语言，有变化时返回true
  public static boolean applyIfChanged() {
    String currentLanguage = LanguageManager.getInstance().getLanguage();
    // Follow-system mode applies nothing, so this reports no change.
    if (currentLanguage.equals("")) {
      return false;
    }
    Locale current = LanguageUtils.toLocale(currentLanguage);
    // Example: a saved "Chinese_TW" becomes zh_TW; if the current locale is already zh_TW, nothing
    // is reapplied.
    if (current.equals(LocaleUtils.getLocale())) {
      return false;
    }
    LanguageManager.applyLocale(currentLanguage);

    return true;
  }

}
