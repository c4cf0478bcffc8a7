/*
 * Runs the app's one-time start-up in Application.onCreate, once per process and before any
 * activity is created. It calls each shared singleton in a fixed order: base context, storage,
 * activity tracking, SDK, controller and stats, then language and settings.
 */
package com.brivanix.kuaiya.web.application;

import android.app.Application;

import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageManager;
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;
import com.brivanix.kuaiya.web.ui.useRecord.stats.UseRecordManager;
import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.webshareSdk.WebShareSdk;

/**
 * The app's Application: gives the base layer its context, prepares the storage directories,
 * tracks the activities, starts the web-share SDK, its controller and the use-record stats, and
 * records the system language, applies the saved one and the developer options' EEA switch.
 */
public class WebShareApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        StoragePaths.getInstance();
        // Registering here, ahead of every activity, lets the holder see all the activities the
        // process creates.
        ActivityHolder.register(this);
        WebShareSdk.getInstance().start2(this);
        WebShareController.getInstance().start();
        UseRecordManager.getInstance().start();
        LanguageManager.getInstance().refreshSystemLocale();
        LanguageManager.applyIfChanged();
        SettingPreferences.getInstance().applyEea();
    }
}
