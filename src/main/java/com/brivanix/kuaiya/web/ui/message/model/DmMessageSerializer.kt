/*
 * Writes a DmMessage as a JSON object with the keys from, content, send_success and time. A null
 * source gives an empty object.
 */
package com.brivanix.kuaiya.web.ui.message.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class DmMessageSerializer : JsonSerializer<DmMessage> {
    override fun serialize(src: DmMessage?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        val jsonObject = JsonObject()
        src?.let {
            jsonObject.add("from", JsonPrimitive(src.mFrom))
            jsonObject.addProperty("content", src.mContent)
            // This inverts the flag: true is written as 0 and false as 1. The deserializer reads 0
            // back as true.
            jsonObject.add("send_success", JsonPrimitive(if (!src.mSendSuccess) 1 else 0))
            jsonObject.add("time", JsonPrimitive(src.mTime))
        }
        return jsonObject
    }
}
