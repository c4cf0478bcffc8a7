/*
 * Persists submitted feedback as one JSON array string in SharedPreferences. Every operation reads
 * and parses the whole array, changes it in memory and writes all of it back, so each call costs
 * the full list size. The static add() runs at submit time, and the instance methods serve the
 * viewer's count, pages and deletion.
 */
package com.brivanix.kuaiya.web.ui.feedback.lookfeedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivanix.kuaiya.web.ui.feedback.model.Feedback;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Feedback this device has submitted, kept newest first as a JSON list in the "pref_name_feedback"
 * file (beside the user info FeedbackManager keeps there), read one page at a time.
 */
public class LookFeedbackDataSource {
    public static final int PAGE_SIZE = 10;

    private static final String PREFS_NAME = "pref_name_feedback";
    private static final String KEY_FEEDBACK_LIST = "pref_key_feedback_list";

    private static SharedPreferences getPreferences() {
        return ActivityHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores one submitted entry in front of the earlier ones.
     */
    public static synchronized void add(Feedback feedback) {
        ArrayList<Feedback> list = readAll();
        list.add(0, feedback);
        writeAll(list);
    }

    private static ArrayList<Feedback> readAll() {
        // A missing key gives the empty string. Both that and a value Gson cannot parse end as a
        // new empty list, so callers never get null.
        String json = getPreferences().getString(KEY_FEEDBACK_LIST, "");
        ArrayList<Feedback> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<Feedback>>() {
                }.getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<Feedback>();
    }

    private static void writeAll(ArrayList<Feedback> list) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next readAll already sees the change.
        getPreferences().edit().putString(KEY_FEEDBACK_LIST, new Gson().toJson(list)).apply();
    }

    public synchronized int getCount() {
        return readAll().size();
    }

    /**
     * Entries of page {@code page} (0 = newest); an empty list past the end.
     */
    public synchronized ArrayList<Feedback> loadPage(int page) {
        ArrayList<Feedback> all = readAll();
        // Example with 23 entries: page 2 gives from 20 and to 23, three entries; page 3 gives
        // from 23 and to 23, an empty list. The page must not be negative, since subList rejects a
        // negative start.
        int from = Math.min(page * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    /**
     * Removes the stored entries equal in time and content to the given ones.
     */
    public synchronized void delete(ArrayList<Feedback> feedbacks) {
        ArrayList<Feedback> all = readAll();
        ArrayList<Feedback> remove = new ArrayList<>();
        for (Feedback stored : all) {
            for (Feedback feedback : feedbacks) {
                // An entry matches when both time and content are equal. The break stops at the
                // first match, so no stored entry is collected twice.
                if (stored.mTime == feedback.mTime && TextUtils.equals(stored.mContent, feedback.mContent)) {
                    remove.add(stored);
                    break;
                }
            }
        }
        // removeAll compares with equals. Feedback does not override it, so this works by identity
        // on the very objects collected from the same list.
        all.removeAll(remove);
        writeAll(all);
    }
}
