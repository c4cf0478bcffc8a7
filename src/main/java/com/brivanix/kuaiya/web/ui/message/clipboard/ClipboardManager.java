/*
 * Keeps the list of clipboard messages as a JSON array string in the "DmClipBoardPref"
 * SharedPreferences and mirrors those preferences into a data file in the clipboard storage
 * directory. Every save writes the array and a timestamp to preferences, then refreshes a
 * SaveHandler, created with a 3000 ms delay on its own HandlerThread, which writes the file from a
 * TaskExecutor thread. load restores the preferences from that file when they hold no messages,
 * and seeds a fixed set of tip messages once. A preference listener notifies ClipboardNotifier
 * whenever the array key changes, and sendToBrowser passes messages to RemoteControlManager.
 */
package com.brivanix.kuaiya.web.ui.message.clipboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.link.LinkActivity;
import com.brivanix.kuaiya.web.ui.message.model.DmMessage;
import com.brivanix.kuaiya.web.ui.useRecord.stats.MessageUseRecord;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote.RemoteControlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardManager {

    /**
     * These three key names serve both as preference keys and as field names in the JSON object
     * written to the data file, which lets restoreFromFile map file fields straight back to
     * preferences.
     */
    private final static String keyClipboardArray = "key_clipboard_array";
    private final static String keyForUpdate = "key_for_update";
    private final static String keyAddTip = "key_add_tip_v1.5";
    private final static String keyHasUnreadMessage = "pref_key_has_unread_message";
    /**
     * Fixed at construction as the clipboard directory plus "data".
     */
    private final String dataFilePath;

    private final SharedPreferences preferences;
    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly, so an
     * unreferenced anonymous listener could be collected and stop firing; the field also lets
     * unregisterListener remove it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Created by startSaveThread from the constructor; saveMessages calls refresh on it, so it
     * must exist before any save.
     */
    private WeakOwnerTask<ClipboardManager> handler;
    /**
     * Set before restoreFromFile runs, so load restores at most once per instance, even when
     * restoring fails.
     */
    private boolean loaded;

    private ClipboardManager() {
        dataFilePath = StoragePaths.getInstance().getClipboardDir() + File.separator  + "data";
        // ActivityHolder.getContext must already return a context when getInstance is first
        // called.
        preferences = ActivityHolder.getContext().getSharedPreferences("DmClipBoardPref", Context.MODE_PRIVATE);
        this.preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
            {
                // Only changes to the message array notify listeners; writes of the timestamp or
                // the flags do not.
                if (key.equals(keyClipboardArray))
                {
                    ClipboardNotifier.getInstance().notifyListeners();
                }
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        startSaveThread();
    }

    private static ClipboardManager instance;
    /**
     * Double-checked creation; the first call also registers the preference listener and starts
     * the save thread.
     */
    public static ClipboardManager getInstance() {
        if (instance == null) {
            synchronized (ClipboardManager.class) {
                if (instance == null) {
                    instance = new ClipboardManager();
                }
            }
        }
        return instance;
    }

    public void startSaveThread()
    {

        // Each call starts a new HandlerThread and replaces handler with a SaveHandler bound to
        // its looper.
        HandlerThread handlerThread = new HandlerThread("WebShareMessage");
        handlerThread.start();
        handler = new SaveHandler(this, 3000, handlerThread.getLooper());
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void load()
    {
        if (!loaded)
        {
            loaded = true;
            restoreFromFile();
        }
    }

    public void unregisterListener()
    {
        if (preferenceListener != null)
        {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
        }
    }

    /**
     * First run, with no file, only seeds the tips. If the file exists but preferences already
     * hold messages, the file is ignored. Otherwise the file's JSON restores the tip flag, the
     * array and the timestamp, and missing fields fall back to false, an empty string and 0. apply
     * updates the in-memory preferences at once, so addDefaultTips afterwards already sees the
     * restored flag. On a parse failure nothing is restored and the tips are seeded.
     */
    private void restoreFromFile()
    {
        File file = new File(dataFilePath);
        if (!file.exists())
        {
            addDefaultTips();
        }
        else
        {
            ArrayList<DmMessage> msgs = getMessages();
            if (msgs.size() > 0)
            {
                return;
            }
            String s = FileUtils.readFile(file);
            try
            {
                JSONObject jsonObject = new JSONObject(s);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(keyAddTip, jsonObject.optBoolean(keyAddTip));
                editor.putString(keyClipboardArray, jsonObject.optString(keyClipboardArray));
                editor.putLong(keyForUpdate, jsonObject.optLong(keyForUpdate));
                editor.apply();
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            addDefaultTips();
        }
    }

    /**
     * Seeds seven tip messages; saveMessages replaces the whole stored array with just these tips,
     * so any earlier array content is overwritten.
     */
    private void addDefaultTips() {
        if (!hasDefaultTips()) {
            List<DmMessage> list = new ArrayList<>();
            list.add(createTipMessage(R.string.message_tip_1, 3));
            list.add(createTipMessage(R.string.message_tip_2, 2));
            list.add(createTipMessage(R.string.message_tip_3, 3));
            list.add(createTipMessage(R.string.message_tip_4, 4));
            list.add(createTipMessage(R.string.message_tip_5, 2));
            list.add(createTipMessage(R.string.message_tip_6, 2));
            list.add(createTipMessage(R.string.message_tip_7, 2));

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(keyAddTip, true);
            editor.putLong(keyForUpdate, System.currentTimeMillis());
            editor.apply();
            saveMessages(list);
        }
    }

    private DmMessage createTipMessage(int stringResId, int type) {
        return new DmMessage(type, ResourcesUtil.getString(stringResId), true);
    }

    private boolean hasDefaultTips() {
        return preferences.getBoolean(keyAddTip, false);
    }

    /**
     * Parses the stored string afresh on every call, so each caller gets its own list. A missing
     * or empty value gives an empty list; if parsing throws, the exception is logged and the
     * messages added before it are returned.
     */
    public ArrayList<DmMessage> getMessages() {
        String arrayJson = preferences.getString(keyClipboardArray, "");
        ArrayList<DmMessage> messages = new ArrayList<>();
        if (!TextUtils.isEmpty(arrayJson)) {
            try {
                JSONArray jsonArray = new JSONArray(arrayJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    messages.add(DmMessage.Companion.fromJson(obj));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * Counts the messages whose mSendSuccess is false.
     */
    private int getUnsentCount()
    {
        int unsentCount = 0;
        ArrayList<DmMessage> list = getMessages();
        for (DmMessage dmMessage : list)
        {
            if (!dmMessage.mSendSuccess)
            {
                unsentCount++;
            }
        }
        return unsentCount;
    }

    /**
     * Appends by reading the whole array, adding the message at the end and saving it all, which
     * also updates the timestamp and refreshes the file writer.
     */
    public void addMessage(DmMessage message) {
        ArrayList<DmMessage> messages = getMessages();
        messages.add(message);
        saveMessages(messages);
    }

    public void removeMessage(DmMessage message) {
        ArrayList<DmMessage> list = new ArrayList<>();
        list.add(message);
        removeMessages(list);
    }

    /**
     * Relies on DmMessage equality through list.remove(Object). A message that matches nothing is
     * skipped, and each argument removes only the first equal entry; for example, stored [a, b, a]
     * with [a] removed leaves [b, a].
     */
    public void removeMessages(List<DmMessage> messages)
    {
        ArrayList<DmMessage> list = getMessages();
        for (DmMessage message : messages)
        {
            list.remove(message);
        }
        saveMessages(list);
    }

    /**
     * The new message goes to the end of the list rather than to the old one's position, and the
     * array is saved twice; for example, [a, b, c] with b replaced by d becomes [a, c, d].
     */
    public void replaceMessage(DmMessage oldMessage, DmMessage newMessage)
    {
        removeMessage(oldMessage);
        addMessage(newMessage);
    }

    /**
     * Each save rewrites the whole array with a fresh timestamp; refresh then lets SaveHandler
     * copy the preferences to the file.
     */
    private void saveMessages(List<DmMessage> messages) {
        JSONArray jsonArray = new JSONArray();
        for (DmMessage message : messages) {
            jsonArray.put(message.toJson());
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyClipboardArray, jsonArray.toString());
        editor.putLong(keyForUpdate, System.currentTimeMillis());
        editor.apply();

        handler.refresh();
    }

    /**
     * Sends only the message's content, wrapped in a one-item JSON array.
     */
    public boolean sendMessage(DmMessage message) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(message.mContent);
        return sendToBrowser(jsonArray);
    }

    /**
     * Returns false when no device is connected, and false with a toast when isClientConnected(3)
     * is false. Otherwise it sends the array's string form and records a use count equal to the
     * array length before returning true.
     */
    public boolean sendToBrowser(JSONArray jsonArray) {
        if (!ConnectionManager.getInstance().hasDevices()) {
            return false;
        }

        if (RemoteControlManager.getInstance().isClientConnected(3))
        {
            String msgs = jsonArray.toString();
            if (!TextUtils.isEmpty(msgs))
            {
                RemoteControlManager.getInstance().sendClipboard(msgs);
            }

            MessageUseRecord.getInstance().addCount(2, jsonArray.length());
            return true;
        }
        else
        {
            ToastUtil.show(R.string.message_sendtext_browser_not_supported);
        }
        return false;
    }

    public boolean hasUnreadMessage()
    {
        return preferences.getBoolean(keyHasUnreadMessage,false);
    }

    /**
     * apply writes to disk in the background, but hasUnreadMessage sees the new value at once.
     */
    public void setHasUnreadMessage(boolean value)
    {
        preferences.edit().putBoolean(keyHasUnreadMessage,value).apply();
    }

    /**
     * A message is pending when at least one message is unsent or the unread flag is set; both
     * values are read through getInstance rather than this.
     */
    public boolean hasPendingMessages()
    {
        boolean hasUnsent = ClipboardManager.getInstance().getUnsentCount() > 0;
        boolean hasUnread = ClipboardManager.getInstance().hasUnreadMessage();
        return hasUnsent || hasUnread;
    }

    /**
     * Opens the link screen and returns true when no device is connected, so the caller can stop
     * its own action; returns false when a device is already connected.
     */
    public static boolean launchLinkIfNeeded(BaseActivity activity)
    {
        if (!ConnectionManager.getInstance().hasDevices())
        {
            LinkActivity.startLink(activity);
            return true;
        }
        return false;
    }

    /**
     * Gets the manager through getOwner and returns early when it is null; otherwise it hands the
     * file write to TaskExecutor, so the disk I/O runs on that executor rather than on the handler
     * thread.
     */
    private static class SaveHandler extends WeakOwnerTask<ClipboardManager> {

        private SaveHandler(ClipboardManager owner, int delayInMillis, Looper looper) {
            super(owner, delayInMillis, looper);
        }

        @Override
        public void onRefresh()
        {
            final ClipboardManager manager = getOwner();
            if (isNull(manager))
                return;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Snapshots the three preference values, with a missing timestamp defaulting
                    // to the current time. If a put throws, the exception is only logged and the
                    // partly filled object is still written.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(keyAddTip, manager.preferences.getBoolean(keyAddTip, false));
                        jsonObject.put(keyClipboardArray, manager.preferences.getString(keyClipboardArray, ""));
                        jsonObject.put(keyForUpdate, manager.preferences.getLong(keyForUpdate, System.currentTimeMillis()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String s = jsonObject.toString();
                    FileUtils.writeFile(new File(manager.dataFilePath), s);
                }
            });
        }

        private boolean isNull(ClipboardManager owner) {
            return owner == null;
        }
    }
}
