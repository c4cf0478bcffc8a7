/*
 * Builds a DmMessage from a JSON object. Any missing key keeps a default: from 2, empty content,
 * and the current time.
 */
package com.brivanix.kuaiya.web.ui.message.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class DmMessageDeserializer : JsonDeserializer<DmMessage> {

    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): DmMessage {
        val dmMessage = DmMessage()
        json?.let {
            it.asJsonObject?.let {
                dmMessage.mFrom = it.getAsJsonPrimitive("from")?.asInt ?: 2
                dmMessage.mContent = it.getAsJsonPrimitive("content")?.asString ?: ""
                dmMessage.mTime = it.getAsJsonPrimitive("time")?.asLong ?: System.currentTimeMillis()
                // A send_success of 0 means success. A missing key gives null, which is not 0, so
                // the message reads as not sent.
                dmMessage.mSendSuccess = it.getAsJsonPrimitive("send_success")?.asInt == 0
            }
        }
        return dmMessage
    }
}
