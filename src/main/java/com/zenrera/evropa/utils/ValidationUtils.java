/*
 * Accepts only non-null, non-blank text that fully matches the platform email pattern; untrimmed
 * text is matched, so surrounding spaces fail.
 */
package com.zenrera.evropa.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Tool to verify field data
 */
public class ValidationUtils {

    public static boolean isEmailValid(CharSequence email) {
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(email.toString().trim())
                && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
