/*
 * Retrofit interface whose submit call POSTs a list of feedback entries as the request body to the
 * relative path feedback and returns the raw response body.
 */
package com.brivanix.kuaiya.web.ui.feedback.retrofit

import com.brivanix.kuaiya.web.ui.feedback.model.Feedback
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Feedback endpoint of the product server; the base address comes from RetrofitProvider
 * (ServerConfig), the path sits beside the update check's "update".
 */
interface FeedbackService {

    @POST("feedback")
    fun submit(@Body feedbacks: ArrayList<Feedback>): Call<ResponseBody>
}
