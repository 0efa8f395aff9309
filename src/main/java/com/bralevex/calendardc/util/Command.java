/*
 * Integer codes for start and stop plus an invalid marker, kept only in source.
 */
package com.bralevex.calendardc.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Command {
    int INVALID = -1;
    int STOP = 0;
    int START = 1;
}
