/*
 * Keeps the user's contact details as a JSON string in the "pref_name_feedback" preferences and
 * sends feedback reports. submitFeedback moves the work to TaskExecutor. There each report is
 * stamped with the stored user info, the time and device and app details, then saved to
 * LookFeedbackDataSource for the local list and uploaded in one blocking call.
 */
package com.brivanix.kuaiya.web.ui.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.brivanix.kuaiya.web.ui.feedback.lookfeedback.LookFeedbackDataSource;
import com.brivanix.kuaiya.web.ui.feedback.model.Feedback;
import com.brivanix.kuaiya.web.ui.feedback.model.UserInfo;
import com.brivanix.kuaiya.web.ui.feedback.retrofit.FeedbackServiceFactory;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.analytics.ChannelUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackManager {
    private static final String TAG = "a";


    private FeedbackManager() {
    }

    private static SharedPreferences getPreferences() {
        return ActivityHolder.getContext().getSharedPreferences("pref_name_feedback", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing unless userInfo has a non-empty mEmail; the stored name is kept.
     */
    public static void saveUserInfo(UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.mEmail)) {
            UserInfo stored = loadUserInfo();
            stored.mEmail = userInfo.mEmail;
            persistUserInfo(stored);
        }
    }

    public static UserInfo loadUserInfo() {
        UserInfo userInfo = new UserInfo();
        try {
            // When nothing is stored or the text cannot be parsed, the JSONException is caught and
            // the blank UserInfo created above is returned.
            userInfo = UserInfo.Companion.fromJsonObject(new JSONObject(getPreferences().getString("pref_key_userinfo", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public static void persistUserInfo(UserInfo userInfo) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // loadUserInfo parses this string with JSONObject, so toString must produce JSON text, or
        // later loads fall back to a blank UserInfo.
        editor.putString("pref_key_userinfo", userInfo.toString());
        editor.apply();
    }

    public static void submitFeedback(final Feedback feedback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                feedback.mUserInfo = loadUserInfo();
                feedback.mTime = System.currentTimeMillis();
                feedback.mPhoneModel = Build.MODEL;
                // No separator is added, so a release of "10" gives "Android10".
                feedback.mPhoneOs = "Android".concat(Build.VERSION.RELEASE);
                feedback.mAppVersionName = AppInfo.getVersionName();
                feedback.mAppChannel = ChannelUtils.getChannel();
                // The report is stored locally before the upload, so it appears in the local list
                // even when the upload throws.
                LookFeedbackDataSource.add(feedback);
                uploadFeedback(feedback);
            }
        });
    }

    /**
     * Upload feedback synchronously.
     *
     * @param feedback
     */
    private static void uploadFeedback(Feedback feedback) {
        ArrayList<Feedback> feedbacks = new ArrayList<>(1);
        feedbacks.add(feedback);
        try {
            // execute blocks the calling thread, which is why it only runs inside submitFeedback's
            // background task; an IOException is printed and the report is not resent.
            FeedbackServiceFactory.INSTANCE.createFeedbackService().submit(feedbacks).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
