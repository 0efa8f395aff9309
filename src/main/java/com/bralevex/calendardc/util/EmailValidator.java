/*
 * Tells whether the whole string matches Android's email address pattern.
 */
package com.bralevex.calendardc.util;

import android.util.Patterns;

public class EmailValidator {

    public boolean validate(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
