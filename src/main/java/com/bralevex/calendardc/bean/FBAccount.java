/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.bralevex.calendardc.bean;

public class FBAccount {
}
