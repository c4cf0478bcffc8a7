/*
 * Holds the feedback name and email for the settings screen. On creation it reads the stored info
 * on a TaskExecutor thread and publishes it on the main thread into a LiveData that the activity
 * observes. Saving writes through FeedbackManager on the calling thread.
 */
package com.brivanix.kuaiya.web.ui.feedback.setting

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.brivanix.kuaiya.web.ui.feedback.FeedbackManager
import com.brivanix.kuaiya.web.ui.feedback.model.UserInfo
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FbsViewModel : ViewModel() {

    private val userInfoLazy by lazy { MutableLiveData<UserInfo>() }

    init {
        Observable.create<UserInfo> { emitter ->
            emitter.onNext(FeedbackManager.loadUserInfo())
            emitter.onComplete()
        }
                .subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { userInfo -> getMutableUserInfo().value = userInfo }
    }

    fun getUserInfo(): LiveData<UserInfo> {
        return getMutableUserInfo()
    }

    fun saveUserInfo(name: String, email: String) {
        // No threading is applied, so persistUserInfo runs on whichever thread calls this, which
        // is the main thread when the activity's back handling calls it.
        FeedbackManager.persistUserInfo(UserInfo(name, email))
    }

    private fun getMutableUserInfo(): MutableLiveData<UserInfo> {
        return userInfoLazy
    }

}
