/*
 * Maps the fixed language names used by the picker, such as "English" or "Chinese_TW", to
 * display-name string resources, ISO language and country codes, and a full Locale. Names are
 * matched as they stand, including "Perisan". The empty name stands for follow system and defers
 * to the system locale saved in LanguageManager.
 */
package com.brivanix.kuaiya.web.ui.multiLanguage;

import com.brivanix.kuaiya.web.R;

import java.util.Locale;

/**
 * 多语言工具
 */

public final class LanguageUtils {

  public static int getLanguageNameRes(String code) {
    switch (code) {
      case "":
        return R.string.comm_multi_language_follow_system;
      case "English":
        return R.string.setlanguage_lang_en;
      case "Thailand":
        return R.string.setlanguage_lang_th;
      case "Indonesia":
        return R.string.setlanguage_lang_in;
      case "Arabic":
        return R.string.setlanguage_lang_ar;
      case "Urdu":
        return R.string.setlanguage_lang_ur;
      case "Perisan":
        return R.string.setlanguage_lang_fa;
      case "Burmese":
        return R.string.setlanguage_lang_my;
      case "Chinese_TW":
        return R.string.setlanguage_lang_zh;
      case "Chinese_CN":
        return R.string.setlanguage_lang_zhcn;
      // Unknown names fall back to the follow-system label.
      default:
        return R.string.comm_multi_language_follow_system;
    }
  }


  public static String getLanguageCode(String name) {
    switch (name) {
      case "":
        // Relies on LanguageManager.refreshSystemLocale having run, because getLocale stays null
        // until then.
        return LanguageManager.getInstance().getLocale().getLanguage();
      case "English":
        return "en";
      case "Thailand":
        return "th";
      case "Indonesia":
        return "in";
      case "Arabic":
        return "ar";
      case "Urdu":
        return "ur";
      case "Perisan":
        return "fa";
      case "Burmese":
        return "my";
      case "Chinese_TW":
        return "zh";
      case "Chinese_CN":
        // Both Chinese entries share "zh"; getCountryCode supplies the region that tells them
        // apart.
        return "zh";
      default:
        return "en";
    }
  }


  public static String getCountryCode(String name) {
    switch (name) {
      case "Chinese_TW":
        return "TW";
      case "Chinese_CN":
        return "CN";
      default:
        return "";
    }
  }

  public static Locale toLocale(String languageName) {
    switch (languageName) {
      case "":
        return LanguageManager.getInstance().getLocale();
      default:
        // Example: "Chinese_TW" gives new Locale("zh", "TW") and "English" gives new Locale("en",
        // ""). An unknown name gives Locale("en", "").
        return new Locale(getLanguageCode(languageName), getCountryCode(languageName));
    }
  }

}
