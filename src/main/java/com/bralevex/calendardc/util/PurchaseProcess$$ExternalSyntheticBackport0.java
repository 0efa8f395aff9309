/*
 * Declares an empty final class with no members.
 */
package com.bralevex.calendardc.util;

public final class PurchaseProcess$$ExternalSyntheticBackport0 {
}
