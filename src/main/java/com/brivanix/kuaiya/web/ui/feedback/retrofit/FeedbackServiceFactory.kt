/*
 * Builds the feedback Retrofit service from RetrofitProvider's shared builder, adding a Gson
 * converter so bodies map to and from objects.
 */
package com.brivanix.kuaiya.web.ui.feedback.retrofit

import com.brivanix.kuaiya.ws.component.http.RetrofitProvider
import retrofit2.converter.gson.GsonConverterFactory

object FeedbackServiceFactory {

    fun createFeedbackService(): FeedbackService {
        return RetrofitProvider.createBuilder()
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FeedbackService::class.java)
    }

}
