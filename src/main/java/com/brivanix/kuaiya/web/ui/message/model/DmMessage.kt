/*
 * Holds one chat message: a sender code, text, timestamp and a send flag. It converts to and from
 * org.json objects through one shared Gson that has the custom serializer and deserializer
 * registered for this type. So the JSON keys and the inverted send_success value come from those
 * adapters, not from the property names. Equality and hashing leave out mSendSuccess.
 */
package com.brivanix.kuaiya.web.ui.message.model

import com.brivanix.kuaiya.ws.base.time.DateUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject
import java.io.Serializable

data class DmMessage(@JvmField var mFrom: Int = 2,
    @JvmField var mContent: String = "",
    @JvmField var mTime: Long = System.currentTimeMillis(),
    @JvmField var mSendSuccess: Boolean = false
) : Serializable {

    constructor(from: Int, content: String, sendSuccess: Boolean) : this(from, content, System.currentTimeMillis(), sendSuccess)

    override fun toString(): String {
        return "DmMessage(mFrom=$mFrom, mContent=$mContent, mTime=$mTime, mSendSuccess=$mSendSuccess)"
    }

    companion object {

        /**
         * Built on first use and then shared by every instance, so toJson and fromJson always use
         * the same two adapters.
         */
        private val mGson: Gson by lazy {
            GsonBuilder().registerTypeAdapter(DmMessage::class.java, DmMessageSerializer())
                    .registerTypeAdapter(DmMessage::class.java, DmMessageDeserializer())
                    .create()
        }

        fun fromJson(jsonObject: JSONObject): DmMessage {
            return mGson.fromJson(jsonObject.toString(), DmMessage::class.java)
        }
    }

    fun getFormattedTime(): String {
        return DateUtils.format(mTime, "yyyy-MM-dd HH:mm")
    }

    /**
     * 0 and 2 count as sent; 2 is also the default. A value outside 0 to 4 matches none of the
     * three flags.
     */
    val isSent: Boolean
        get() = mFrom == 0 || mFrom == 2

    val isFromPc: Boolean
        get() = mFrom == 1 || mFrom == 3

    val isFromPhone: Boolean
        get() = mFrom == 4


    /**
     * Two messages that differ only in mSendSuccess are equal. This matches hashCode, which also
     * leaves that flag out.
     */
    override fun equals(other: Any?): Boolean {
        other ?: return false
        if (other is DmMessage) {
            if (other.mFrom != mFrom || other.mTime != mTime || other.mContent != mContent) {
                return false
            }
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Content "hi", from 2 and time 1000 hash the string "hi21000". Different field values can
        // join into the same string, which only risks a hash collision.
        return (mContent + mFrom + mTime).hashCode()
    }

    fun toJson(): JSONObject {
        return JSONObject(mGson.toJson(this))
    }
}
