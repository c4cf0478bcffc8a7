/*
 * Email address check built on the platform's address pattern.
 */
package com.brivanix.kuaiya.ws.base.validate;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    /** True for a non-empty, well-formed email address. */
    public static boolean isValid(String email) {
        // Null or empty input fails before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
