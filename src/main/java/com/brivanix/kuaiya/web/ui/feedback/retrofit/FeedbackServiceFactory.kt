package com.brivanix.kuaiya.web.ui.feedback.retrofit

import com.brivanix.kuaiya.ws.component.network.RetrofitBuildFactory
import retrofit2.converter.gson.GsonConverterFactory

object FeedbackServiceFactory {

    /**
     * Gson converter lets FeedbackService map JSON bodies to and from objects.
     */
    fun createFeedbackService(): FeedbackService {
        return RetrofitBuildFactory.provideBuilder()
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FeedbackService::class.java)
    }

}
