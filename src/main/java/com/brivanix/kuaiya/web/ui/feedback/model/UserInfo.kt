/*
 * Holds a name and an email and converts them to and from an org.json object with the keys mName
 * and mEmail.
 */
package com.brivanix.kuaiya.web.ui.feedback.model

import org.json.JSONObject

/**
 * Name and email the user leaves with feedback. toString() gives the JSON object that
 * fromJsonObject reads back; the keys match the field names Gson writes inside a Feedback.
 */
class UserInfo() {

    @JvmField
    var mName: String? = null

    @JvmField
    var mEmail: String? = null

    constructor(name: String?, email: String?) : this() {
        mName = name
        mEmail = email
    }

    override fun toString(): String {
        val json = JSONObject()
        // Null is written as the empty string, and optString also returns an empty string for a
        // missing key, so a round trip gives empty strings, never nulls.
        json.put(KEY_NAME, mName ?: "")
        json.put(KEY_EMAIL, mEmail ?: "")
        return json.toString()
    }

    companion object {
        private const val KEY_NAME = "mName"
        private const val KEY_EMAIL = "mEmail"

        fun fromJsonObject(jsonObject: JSONObject): UserInfo {
            return UserInfo(jsonObject.optString(KEY_NAME), jsonObject.optString(KEY_EMAIL))
        }
    }
}
