/*
 * Declares an empty class with no fields, methods or supertype beyond Object.
 */
package com.bralevex.calendardc.control;

public class GlimmerButton{
}
